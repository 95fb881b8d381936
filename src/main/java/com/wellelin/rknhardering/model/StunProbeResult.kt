package com.wellelin.rknhardering.model

/**
 * One STUN binding request; a target responded when it mapped an address in either family.
 */
data class StunProbeResult(
    val host: String,
    val port: Int,
    val scope: StunScope,
    val mappedIpv4: String? = null,
    val mappedIpv6: String? = null,
    val error: String? = null,
) {
    val responded: Boolean
        get() = mappedIpv4 != null || mappedIpv6 != null
}
