package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.R
import com.wellelin.rknhardering.customcheck.CdnPullingConfig
import com.wellelin.rknhardering.customcheck.CustomCdnTarget
import com.wellelin.rknhardering.model.CdnPullingResponse
import com.wellelin.rknhardering.model.CdnPullingResult
import com.wellelin.rknhardering.model.EvidenceConfidence
import com.wellelin.rknhardering.model.EvidenceItem
import com.wellelin.rknhardering.model.EvidenceSource
import com.wellelin.rknhardering.model.Finding
import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.probe.CdnPullingClient
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import java.net.Inet6Address
import java.net.InetAddress

/**
 * Asks the trace pages of CDN-fronted sites that are blocked in Russia which address they see.
 * A page that answers at all was reached past the blocking, and the address it reports is the
 * exit the traffic leaves by; differing addresses show that the sites go out by different paths.
 * The steps are in [CdnPullingCheckerCheckClosure2]; this object holds the endpoints, the fetches
 * and the evaluation.
 */
object CdnPullingChecker {
    /** A built-in trace page; [indicatorKeys] are the trace fields shown beside the address. */
    data class EndpointSpec(
        val label: String,
        val url: String,
        val indicatorKeys: List<String> = listOf("colo", "loc", "warp"),
    )

    /** A test hook: a non-null answer of [fetchEndpoint] replaces the built-in fetch. */
    class Dependencies(
        val fetchEndpoint: (suspend (Context, EndpointSpec, Int, DnsResolverConfig) -> CdnPullingResponse?)? = null,
    )

    val ENDPOINTS: List<EndpointSpec> = listOf(
        EndpointSpec("cloudflare.com", "https://www.cloudflare.com/cdn-cgi/trace"),
        EndpointSpec("meduza.io", "https://meduza.io/cdn-cgi/trace"),
        EndpointSpec("rutracker.org", "https://rutracker.org/cdn-cgi/trace"),
    )

    suspend fun check(
        context: Context,
        dependencies: Dependencies = Dependencies(),
        dnsConfig: DnsResolverConfig,
        cdnPullingConfig: CdnPullingConfig,
    ): CdnPullingResult = coroutineScope(
        CdnPullingCheckerCheckClosure2(
            cdnPullingConfig,
            context,
            dependencies,
            cdnPullingConfig.timeoutMs.coerceAtLeast(1),
            dnsConfig,
        ),
    )

    /** Both families are asked at once; the trace of whichever answered gives the markers. */
    suspend fun fetchBuiltinEndpoint(
        context: Context,
        endpoint: EndpointSpec,
        timeoutMs: Int,
        resolverConfig: DnsResolverConfig,
    ): CdnPullingResponse = coroutineScope {
        val ipv4Deferred = async(block = CdnPullingCheckerFetchBuiltinEndpointIpv4DeferredClosure2x1(endpoint, timeoutMs, resolverConfig))
        val ipv6Deferred = async { fetchBodyWithRetries(endpoint.url, timeoutMs, resolverConfig, Inet6Address::class.java) }
        val ipv4Result = ipv4Deferred.await()
        val ipv6Result = ipv6Deferred.await()
        val ipv4Trace = ipv4Result.getOrNull()?.let(CdnPullingClient::parseTrace)
        val ipv6Trace = ipv6Result.getOrNull()?.let(CdnPullingClient::parseTrace)
        val ipv4 = ipv4Trace?.get("ip")?.takeIf(CdnPullingClient::looksLikeIpv4)
        val ipv6 = ipv6Trace?.get("ip")?.takeIf(CdnPullingClient::looksLikeIpv6)
        val rawBody = ipv4Result.getOrNull() ?: ipv6Result.getOrNull()
        CdnPullingResponse(
            providerLabel = endpoint.label,
            endpoint = endpoint.url,
            reportedIp = ipv4 ?: ipv6,
            ipv4 = ipv4,
            ipv6 = ipv6,
            contradictory = ipv4 == null && ipv6 != null,
            ipv4Error = ipv4Result.exceptionOrNull()?.let { formatError(context, it) },
            ipv6Error = ipv6Result.exceptionOrNull()?.let { formatError(context, it) },
            indicatorMarkers = (ipv4Trace ?: ipv6Trace).orEmpty().filterKeys { it in endpoint.indicatorKeys },
            rawBody = rawBody,
            error = when {
                rawBody == null -> formatError(context, ipv4Result.exceptionOrNull() ?: ipv6Result.exceptionOrNull())
                ipv4 == null && ipv6 == null -> context.getString(R.string.checker_cdn_pulling_error_unrecognized)
                else -> null
            },
        )
    }

    suspend fun fetchCustomEndpoint(
        context: Context,
        target: CustomCdnTarget,
        timeoutMs: Int,
        resolverConfig: DnsResolverConfig,
    ): CdnPullingResponse = coroutineScope(CdnPullingCheckerFetchCustomEndpointClosure2(context, target, timeoutMs, resolverConfig))

    /** Trace pages fail now and then as echo services do: the same one retry after a short pause. */
    internal suspend fun fetchBodyWithRetries(
        url: String,
        timeoutMs: Int,
        resolverConfig: DnsResolverConfig,
        preferredAddressFamily: Class<out InetAddress>?,
        fetcher: (String, Int, DnsResolverConfig, Class<out InetAddress>?) -> Result<String> =
            CdnPullingCheckerFetchBodyWithRetriesClosure2,
    ): Result<String> = IpComparisonChecker.fetchIpWithRetries(url, timeoutMs, resolverConfig, preferredAddressFamily, fetcher)

    /** A certificate failure anywhere in the cause chain is named as such: it points at interception. */
    fun formatError(context: Context, error: Throwable?): String {
        if (error == null) return context.getString(R.string.checker_cdn_pulling_error_unrecognized)
        errorCauseSequence(error).firstNotNullOfOrNull(CdnPullingCheckerTlsCertificateErrorDetailsClosure)?.let {
            return context.getString(R.string.checker_cdn_pulling_error_tls_certificate, it)
        }
        return context.getString(R.string.checker_cdn_pulling_error_details, error.javaClass.simpleName, error.message.orEmpty())
    }

    fun errorCauseSequence(error: Throwable): Sequence<Throwable> =
        generateSequence(error, CdnPullingCheckerErrorCauseSequenceClosure)

    fun containsTlsCertificateKeywords(message: String): Boolean =
        TLS_CERTIFICATE_KEYWORDS.any { message.contains(it, ignoreCase = true) }

    /**
     * Every page that answered was reached past the blocking: all of them reporting one address is
     * the full finding, some of them a partial one, pages that answered with no address still a
     * finding; pages that report different addresses ask for review.
     */
    internal fun evaluate(context: Context, responses: List<CdnPullingResponse>): CdnPullingResult {
        val answered = responses.filter { it.rawBody != null }
        val ips = responses.mapNotNull { it.reportedIp }.distinct()
        val withIp = responses.count { it.reportedIp != null }
        val summary = when {
            answered.isEmpty() -> context.getString(R.string.checker_cdn_pulling_summary_error)
            ips.size > 1 -> context.getString(R.string.checker_cdn_pulling_summary_mixed_ips, ips.joinToString())
            ips.isEmpty() -> context.getString(R.string.checker_cdn_pulling_summary_detected_no_ip)
            withIp == responses.size -> context.getString(R.string.checker_cdn_pulling_summary_detected_full, ips.single())
            else -> context.getString(R.string.checker_cdn_pulling_summary_detected_partial, withIp, responses.size, ips.single())
        }
        val detected = answered.isNotEmpty() && ips.size <= 1
        return CdnPullingResult(
            detected = detected,
            needsReview = ips.size > 1,
            hasError = answered.isEmpty(),
            summary = summary,
            responses = responses,
            findings = responses.map(::buildFinding),
            evidence = listOfNotNull(
                EvidenceItem(EvidenceSource.CDN_PULLING, true, EvidenceConfidence.MEDIUM, summary).takeIf { detected },
            ),
        )
    }

    private fun buildFinding(response: CdnPullingResponse): Finding {
        val markers = response.indicatorMarkers.entries
            .joinToString(transform = CdnPullingCheckerBuildFindingsFieldsSummaryClosure1x2)
            .takeIf { it.isNotEmpty() }
            ?.let { " ($it)" }
            .orEmpty()
        val value = response.reportedIp?.plus(markers) ?: response.error.orEmpty()
        return Finding(
            "${response.providerLabel}: $value",
            detected = response.reportedIp != null,
            isError = response.rawBody == null,
        )
    }

    private val TLS_CERTIFICATE_KEYWORDS = listOf("certificate", "trust anchor", "hostname", "cert path", "pkix")
}
