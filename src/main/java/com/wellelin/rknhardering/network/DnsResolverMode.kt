package com.wellelin.rknhardering.network

/**
 * SYSTEM asks the OS resolver; DIRECT sends plain DNS queries to the configured servers; DOH asks
 * the configured DNS-over-HTTPS URL.
 */
enum class DnsResolverMode {
    SYSTEM,
    DIRECT,
    DOH,
}
