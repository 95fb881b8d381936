/*
 * Holds one check's observation as an immutable value that tags it with source, polarity,
 * authority, confidence, independence group and detection domain.
 */
package com.wellelin.rknhardering.model

/**
 * Data-class equality covers all thirteen fields, so repeats differ only by repeatIndex, timestamp
 * or other values; networkEpochId may be null.
 */
data class BetaObservation(
    val checkId: String,
    val source: EvidenceSource,
    val availability: ProbeAvailability,
    val polarity: ObservationPolarity,
    val authority: ObservationAuthority,
    val confidence: EvidenceConfidence,
    val independenceGroup: String,
    val detectionDomain: DetectionDomain,
    val facts: Map<String, String> = emptyMap(),
    val suppressions: List<BetaSuppressionRuleId> = emptyList(),
    val observedAtElapsedMs: Long,
    val networkEpochId: String?,
    val repeatIndex: Int = 0
)
