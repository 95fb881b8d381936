package com.wellelin.rknhardering.model

/**
 * The result of one check. The facts lists are filled only by the checks that gather them:
 * geoFacts by GeoIP, locationFacts by location signals, the call-transport lists by the
 * indirect signs.
 */
data class CategoryResult(
    val name: String,
    val detected: Boolean,
    val findings: List<Finding>,
    val needsReview: Boolean = false,
    val evidence: List<EvidenceItem> = emptyList(),
    val maturity: EvidenceMaturity = EvidenceMaturity.STABLE,
    val geoFacts: GeoIpFacts? = null,
    val locationFacts: LocationSignalsFacts? = null,
    val callTransportLeaks: List<CallTransportLeakResult> = emptyList(),
    val stunGroups: List<StunProbeGroupResult> = emptyList(),
)
