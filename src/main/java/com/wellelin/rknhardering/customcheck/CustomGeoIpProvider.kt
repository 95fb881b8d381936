package com.wellelin.rknhardering.customcheck

/**
 * A user's GeoIP service; "{ip}" in the URL is replaced by the address looked up.
 */
data class CustomGeoIpProvider(
    val label: String,
    val url: String,
    val responseMapping: ResponseMapping,
    val enabled: Boolean = true,
)
