package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.customcheck.CustomDomain
import com.wellelin.rknhardering.model.DomainReachabilityResponse
import com.wellelin.rknhardering.model.DomainReachabilityResult
import com.wellelin.rknhardering.model.DomainReachabilityStepStatus
import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.registerSocket
import com.wellelin.rknhardering.rethrowIfCancellation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * Whether each of the user's domains can be reached, step by step: DNS, then a TCP connect to
 * port 443, then a TLS handshake whose certificate must cover the name. Where a block sits (no
 * answer, a dropped connection, a reset handshake) tells how the domain is blocked; a step after a
 * failed one is SKIPPED.
 */
object DomainReachabilityChecker {
    private const val PORT = 443
    private const val TIMEOUT_MS = 5000

    /** One step's outcome; [dnsAddresses] holds the DNS step's answers. */
    data class StepResult(
        val status: DomainReachabilityStepStatus,
        val error: String? = null,
        val dnsAddresses: List<String> = emptyList(),
    )

    /**
     * The domains are checked concurrently. The DNS step asks the system resolver, as an app
     * opening the domain would, so [dnsConfig] does not reach it.
     */
    suspend fun check(
        context: Context,
        customDomains: List<CustomDomain>,
        dnsConfig: DnsResolverConfig,
    ): DomainReachabilityResult = coroutineScope {
        DomainReachabilityResult(customDomains.map { async { reach(it) } }.awaitAll())
    }

    /** One domain's three steps, each run only when the one before it passed. */
    internal suspend fun reach(domain: CustomDomain): DomainReachabilityResponse {
        val dns = resolveDns(domain.domain)
        val response = DomainReachabilityResponse(
            domain = domain.domain,
            label = domain.label,
            dnsStatus = dns.status,
            dnsError = dns.error,
            resolvedIps = dns.dnsAddresses,
            expectedDnsAvailable = domain.expectedDnsAvailable,
            expectedTcpAvailable = domain.expectedTcpAvailable,
            expectedTlsAvailable = domain.expectedTlsAvailable,
        )
        if (dns.status != DomainReachabilityStepStatus.OK) return response
        val (tcp, tls) = withContext(Dispatchers.IO) { connect(domain.domain, dns.dnsAddresses) }
        return response.copy(tcpStatus = tcp.status, tcpError = tcp.error, tlsStatus = tls.status, tlsError = tls.error)
    }

    suspend fun resolveDns(domain: String): StepResult = coroutineScope(DomainReachabilityCheckerResolveDnsClosure2(domain))

    /**
     * Connects to the first address that accepts, then shakes hands over that connection with the
     * domain as SNI and as the name the certificate must hold. Blocking; a stopped scan closes the
     * socket.
     */
    private fun connect(domain: String, addresses: List<String>): Pair<StepResult, StepResult> {
        var tcpError: String? = null
        for (address in addresses) {
            val socket = Socket()
            val registration = ScanExecutionContext.currentOrDefault().cancellationSignal.registerSocket(socket)
            try {
                try {
                    socket.connect(InetSocketAddress(InetAddress.getByName(address), PORT), TIMEOUT_MS)
                } catch (e: IOException) {
                    e.rethrowIfCancellation()
                    tcpError = describe(e)
                    continue
                }
                return StepResult(DomainReachabilityStepStatus.OK) to handshake(socket, domain)
            } finally {
                registration.dispose()
                socket.close()
            }
        }
        return StepResult(DomainReachabilityStepStatus.FAILED, tcpError) to StepResult(DomainReachabilityStepStatus.SKIPPED)
    }

    private fun handshake(socket: Socket, domain: String): StepResult = try {
        val factory = SSLSocketFactory.getDefault() as SSLSocketFactory
        (factory.createSocket(socket, domain, PORT, false) as SSLSocket).use { tls ->
            tls.sslParameters = tls.sslParameters.apply { endpointIdentificationAlgorithm = "HTTPS" }
            tls.soTimeout = TIMEOUT_MS
            tls.startHandshake()
        }
        StepResult(DomainReachabilityStepStatus.OK)
    } catch (e: IOException) {
        e.rethrowIfCancellation()
        StepResult(DomainReachabilityStepStatus.FAILED, describe(e))
    }

    private fun describe(error: Throwable): String = error.message ?: error.javaClass.simpleName
}
