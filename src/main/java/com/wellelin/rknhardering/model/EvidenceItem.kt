package com.wellelin.rknhardering.model

/**
 * A piece of evidence the verdict weighs. Items in one independenceGroup count once; a regular
 * item is its own source's group. Only beta items that passed repeat validation are
 * hardBlockingEligible.
 */
data class EvidenceItem(
    val source: EvidenceSource,
    val detected: Boolean,
    val confidence: EvidenceConfidence,
    val description: String,
    val maturity: EvidenceMaturity = EvidenceMaturity.STABLE,
    val checkId: String? = null,
    val independenceGroup: String = source.name,
    val detectionDomain: DetectionDomain? = null,
    val hardBlockingEligible: Boolean = false,
)
