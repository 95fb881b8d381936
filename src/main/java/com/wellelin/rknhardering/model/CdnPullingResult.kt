package com.wellelin.rknhardering.model

data class CdnPullingResult(
    val detected: Boolean = false,
    val needsReview: Boolean = false,
    val hasError: Boolean = false,
    val summary: String = "",
    val responses: List<CdnPullingResponse> = emptyList(),
    val findings: List<Finding> = emptyList(),
    val evidence: List<EvidenceItem> = emptyList(),
) {
    companion object {
        /** The result of a CDN check that did not run. */
        fun empty() = CdnPullingResult()
    }
}
