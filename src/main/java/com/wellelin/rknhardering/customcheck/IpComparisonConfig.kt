/*
 * IP comparison settings: timeout, built-in Russian and non-Russian checker sets, and custom
 * endpoints.
 */
package com.wellelin.rknhardering.customcheck

data class IpComparisonConfig(
    val enabled: Boolean = true,
    val timeoutMs: Int = 8000,
    val builtinRuCheckersEnabled: Boolean = true,
    val builtinNonRuCheckersEnabled: Boolean = true,
    val customEndpoints: List<CustomIpEndpoint> = emptyList(),
)
