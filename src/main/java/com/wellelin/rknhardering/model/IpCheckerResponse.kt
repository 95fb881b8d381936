package com.wellelin.rknhardering.model

/**
 * One IP-echo endpoint's answer; the DNS records are those of the endpoint's host, used to tell
 * a missing IPv6 route from an endpoint without IPv6.
 */
data class IpCheckerResponse(
    val label: String,
    val url: String,
    val scope: IpCheckerScope,
    val ip: String?,
    val error: String?,
    val ipv4Records: List<String> = emptyList(),
    val ipv6Records: List<String> = emptyList(),
    val ipv6ErrorIgnored: Boolean = false,
)
