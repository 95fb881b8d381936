package com.wellelin.rknhardering.customcheck

/**
 * Built-in providers are named by id ("ipapi.is", "iplocate.io", "ipquery.io", "iplookup.it",
 * "ipbot.com"); every one not in disabledBuiltinProviders runs.
 */
data class GeoIpConfig(
    val enabled: Boolean = true,
    val timeoutMs: Int = 8000,
    val disabledBuiltinProviders: Set<String> = emptySet(),
    val customProviders: List<CustomGeoIpProvider> = emptyList(),
)
