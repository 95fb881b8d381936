/*
 * Maps a failure in the direct-signs task to Fallbacks.direct, using the Context supplied at
 * construction for that call.
 */
package com.wellelin.rknhardering.checker

import android.content.Context

import com.wellelin.rknhardering.model.CategoryResult

internal class VpnCheckRunnerRunDirectDeferredClosure2x1x1(private val context: Context) : (Throwable) -> CategoryResult {
    override fun invoke(throwable: Throwable): CategoryResult = VpnCheckRunner.Fallbacks.direct(context, throwable)
}
