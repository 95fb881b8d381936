/*
 * Carries the current network epoch and per-check repeat-validation results into evaluation.
 */
package com.wellelin.rknhardering.checker

data class BetaEvaluationContext(
    val networkEpochId: String?,
    val repeatValidations: Map<String, BetaRepeatValidation> = emptyMap(),
)
