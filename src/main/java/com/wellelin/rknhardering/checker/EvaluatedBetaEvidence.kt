/*
 * Holds one finding with optional evidence, its confidence before and after evaluation, and the
 * IDs of the suppression rules recorded for it.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.model.BetaSuppressionRuleId
import com.wellelin.rknhardering.model.EvidenceConfidence
import com.wellelin.rknhardering.model.EvidenceItem
import com.wellelin.rknhardering.model.Finding

data class EvaluatedBetaEvidence(
    val finding: Finding,
    val evidence: EvidenceItem? = null,
    val originalConfidence: EvidenceConfidence,
    val finalConfidence: EvidenceConfidence,
    val suppressionRuleIds: List<BetaSuppressionRuleId>,
)
