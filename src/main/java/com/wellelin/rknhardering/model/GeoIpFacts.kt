package com.wellelin.rknhardering.model

/**
 * What the GeoIP providers agreed on for the public IP. enabled is false when the check was off,
 * so "no facts" is not read as "home country".
 */
data class GeoIpFacts(
    val enabled: Boolean = true,
    val ip: String? = null,
    val country: String? = null,
    val countryCode: String? = null,
    val isp: String? = null,
    val org: String? = null,
    val asn: String? = null,
    val isHosting: Boolean = false,
    val isProxy: Boolean = false,
) {
    /** Only a known country other than Russia is foreign. */
    val isForeign: Boolean
        get() = countryCode != null && !countryCode.equals("RU", ignoreCase = true)
}
