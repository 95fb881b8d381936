package com.wellelin.rknhardering.checker

/** Сигнал детекции. */
internal data class SignalOutcome(
    val detected: Boolean = false,
    val needsReview: Boolean = false,
)
