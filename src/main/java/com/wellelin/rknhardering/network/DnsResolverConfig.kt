package com.wellelin.rknhardering.network

/**
 * How the checks resolve host names. servers are the DIRECT mode's DNS servers ("host" or
 * "host:port"); bootstrap are the addresses used for the DoH URL's own host, so that resolving it
 * does not go through the system resolver.
 */
data class DnsResolverConfig(
    val mode: DnsResolverMode = DnsResolverMode.SYSTEM,
    val servers: List<String> = emptyList(),
    val dohUrl: String? = null,
    val bootstrap: List<String> = emptyList(),
) {
    companion object {
        val SYSTEM = DnsResolverConfig()
    }
}
