package com.wellelin.rknhardering.model

/**
 * The verdict with the rule that produced it and the factors that took part.
 */
data class VerdictDecision(
    val verdict: Verdict,
    val ruleCode: VerdictRuleCode,
    val participants: List<VerdictParticipant>,
)
