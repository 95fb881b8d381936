package com.wellelin.rknhardering.probe

import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress

/**
 * Where the canary server listens: one address per family (literals, so that the probes never
 * depend on the resolver they test), the port of each transport, the DNS zone its TXT responder
 * serves, and the TLS name and SPKI pin of its HTTPS port.
 */
data class BetaCanaryEndpointConfig(
    val ipv4Target: String?,
    val ipv6Target: String?,
    val httpPort: Int,
    val httpsPort: Int?,
    val tcpPort: Int,
    val udpPort: Int,
    val dnsPort: Int,
    val dnsZone: String,
    val timeoutMs: Int,
    val tlsServerName: String?,
    val tlsSpkiSha256: String?,
) {
    /** The config as the client can use it, or the first reason it cannot. */
    fun validated(): Result<BetaCanaryEndpointConfig> = runCatching {
        require(ipv4Target != null || ipv6Target != null) { "no canary address" }
        targets()
        (listOf(httpPort, tcpPort, udpPort, dnsPort) + listOfNotNull(httpsPort)).forEach {
            require(it in 1..65535) { "port $it out of range" }
        }
        require(timeoutMs > 0) { "timeout must be positive" }
        require(httpsPort == null || !tlsServerName.isNullOrBlank()) { "HTTPS needs a TLS server name" }
        require(tlsSpkiSha256 == null || tlsSpkiSha256.startsWith("sha256/")) { "pin must be sha256/<base64>" }
        require(dnsZone.split('.').all { it.length in 1..63 }) { "bad DNS zone $dnsZone" }
        this
    }

    /** Each configured family with its address; an address of the other family is an error. */
    fun targets(): List<Pair<BetaCanaryAddressFamily, InetAddress>> = listOfNotNull(
        ipv4Target?.let { BetaCanaryAddressFamily.IPV4 to literal(it, Inet4Address::class.java) },
        ipv6Target?.let { BetaCanaryAddressFamily.IPV6 to literal(it, Inet6Address::class.java) },
    )

    private fun literal(value: String, family: Class<out InetAddress>): InetAddress {
        require(value.isNotEmpty() && (value.all { it.isDigit() || it == '.' } || ':' in value)) { "$value is not an address literal" }
        return InetAddress.getByName(value).also { require(family.isInstance(it)) { "$value is not ${family.simpleName}" } }
    }
}
