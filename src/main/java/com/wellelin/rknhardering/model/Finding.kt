package com.wellelin.rknhardering.model

/**
 * One line of a check's result. Only the description is required; the beta checks add the
 * fields after confidence.
 */
data class Finding(
    val description: String,
    val detected: Boolean = false,
    val needsReview: Boolean = false,
    val isInformational: Boolean = false,
    val isError: Boolean = false,
    val source: EvidenceSource? = null,
    val confidence: EvidenceConfidence? = null,
    val signalId: NativeSignalId? = null,
    val maturity: EvidenceMaturity = EvidenceMaturity.STABLE,
    val checkId: String? = null,
    val availability: ProbeAvailability? = null,
    val rawConfidence: EvidenceConfidence? = null,
    val suppressionRuleIds: List<BetaSuppressionRuleId> = emptyList(),
    val facts: Map<String, String> = emptyMap(),
    val independenceGroup: String? = null,
    val detectionDomain: DetectionDomain? = null,
)
