package com.wellelin.rknhardering.customcheck

/**
 * A domain for the reachability check, with the steps the user expects to work from Russia.
 */
data class CustomDomain(
    val domain: String,
    val label: String = domain,
    val expectedDnsAvailable: Boolean = true,
    val expectedTcpAvailable: Boolean = true,
    val expectedTlsAvailable: Boolean = true,
)
