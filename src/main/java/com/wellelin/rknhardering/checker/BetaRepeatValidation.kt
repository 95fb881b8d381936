/*
 * Repeat-sample summary for one check, gating hard-blocking eligibility during evaluation.
 */
package com.wellelin.rknhardering.checker

data class BetaRepeatValidation(
    val successfulSamples: Int,
    val classificationsMatch: Boolean,
    val epochStable: Boolean,
)
