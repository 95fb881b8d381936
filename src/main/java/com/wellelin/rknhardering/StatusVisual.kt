package com.wellelin.rknhardering

import androidx.annotation.ColorInt

/**
 * The colours a status is drawn in: the foreground (text, dot) and the lighter container behind it.
 */
data class StatusVisual(
    @ColorInt val color: Int,
    @ColorInt val containerColor: Int,
)
