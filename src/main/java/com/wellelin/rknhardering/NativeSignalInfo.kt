/*
 * Describes one native signal: its id, its category, a slug and a title string resource.
 */
package com.wellelin.rknhardering

import androidx.annotation.StringRes

import com.wellelin.rknhardering.model.NativeSignalId

data class NativeSignalInfo(
    val id: NativeSignalId,
    val category: NativeSignalCategory,
    val slug: String,
    @StringRes val titleRes: Int,
)
