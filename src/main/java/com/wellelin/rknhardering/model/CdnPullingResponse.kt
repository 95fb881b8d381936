package com.wellelin.rknhardering.model

/**
 * One CDN trace page's answer: the client IP it reported, per address family, and the trace
 * markers that tell which edge served the request.
 */
data class CdnPullingResponse(
    val providerLabel: String,
    val endpoint: String,
    val reportedIp: String? = null,
    val ipv4: String? = null,
    val ipv6: String? = null,
    val contradictory: Boolean = false,
    val ipv4Error: String? = null,
    val ipv6Error: String? = null,
    val indicatorMarkers: Map<String, String> = emptyMap(),
    val rawBody: String? = null,
    val error: String? = null,
)
