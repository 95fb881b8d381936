package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.R
import com.wellelin.rknhardering.customcheck.IpComparisonConfig
import com.wellelin.rknhardering.model.IpCheckerGroupResult
import com.wellelin.rknhardering.model.IpCheckerResponse
import com.wellelin.rknhardering.model.IpCheckerScope
import com.wellelin.rknhardering.model.IpComparisonResult
import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.probe.PublicIpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress

/**
 * Compares the public address that Russian and foreign IP-echo services see. A VPN that routes
 * only foreign destinations (or only Russian ones) shows two addresses. The steps are in
 * [IpComparisonCheckerCheckClosure2]; this object holds the endpoints, the fetch and the evaluation.
 */
object IpComparisonChecker {
    private const val MAX_ATTEMPTS = 2
    private const val RETRY_DELAY_MS = 500L

    /** A built-in IP-echo service; [addressFamily] forces the family it is asked over. */
    data class EndpointSpec(
        val label: String,
        val url: String,
        val scope: IpCheckerScope,
        val addressFamily: Class<out InetAddress>?,
    )

    /** Each side is asked over IPv4 and over IPv6, so that each family is compared on its own. */
    val ENDPOINTS: List<EndpointSpec> = listOf(
        EndpointSpec("Yandex IPv4", "https://ipv4-internet.yandex.net/api/v0/ip", IpCheckerScope.RU, Inet4Address::class.java),
        EndpointSpec("Yandex IPv6", "https://ipv6-internet.yandex.net/api/v0/ip", IpCheckerScope.RU, Inet6Address::class.java),
        EndpointSpec("ipify IPv4", "https://api.ipify.org", IpCheckerScope.NON_RU, Inet4Address::class.java),
        EndpointSpec("ipify IPv6", "https://api6.ipify.org?format=json", IpCheckerScope.NON_RU, Inet6Address::class.java),
        EndpointSpec("icanhazip", "https://ipv4.icanhazip.com", IpCheckerScope.NON_RU, Inet4Address::class.java),
    )

    suspend fun check(
        context: Context,
        dnsConfig: DnsResolverConfig,
        ipComparisonConfig: IpComparisonConfig,
    ): IpComparisonResult = coroutineScope(IpComparisonCheckerCheckClosure2(ipComparisonConfig, context, dnsConfig))

    /** Echo services fail now and then; one more attempt after a short pause saves most of those. */
    internal suspend fun fetchIpWithRetries(
        url: String,
        timeoutMs: Int,
        resolverConfig: DnsResolverConfig,
        forcedFamily: Class<out InetAddress>?,
        fetcher: (String, Int, DnsResolverConfig, Class<out InetAddress>?) -> Result<String> =
            IpComparisonCheckerFetchIpWithRetriesClosure2,
    ): Result<String> {
        var result = withContext(Dispatchers.IO) { fetcher(url, timeoutMs, resolverConfig, forcedFamily) }
        repeat(MAX_ATTEMPTS - 1) {
            if (result.isSuccess) return result
            delay(RETRY_DELAY_MS)
            result = withContext(Dispatchers.IO) { fetcher(url, timeoutMs, resolverConfig, forcedFamily) }
        }
        return result
    }

    internal fun formatError(error: Throwable): String = error.message ?: error.javaClass.simpleName

    /**
     * A built-in IPv6 endpoint whose host has no IPv6 record cannot answer over IPv6 from any
     * network, so its failure says nothing about this one.
     */
    internal fun shouldIgnoreIpv6Error(url: String, error: String?, diagnostic: PublicIpClient.DnsDiagnostic): Boolean =
        error != null &&
            diagnostic.ipv6Records.isEmpty() &&
            ENDPOINTS.any { it.url == url && it.addressFamily == Inet6Address::class.java }

    /**
     * Each family is compared on its own, as a service reached over IPv6 shows another address
     * than one reached over IPv4. Disjoint addresses on the two sides find the split routing;
     * sides that share one address but show others too, or that answered over different
     * families only, ask for review; a side with no answer leaves nothing to compare.
     */
    internal fun evaluate(context: Context, responses: List<IpCheckerResponse>): IpComparisonResult {
        val ruIps = responses.filter { it.scope == IpCheckerScope.RU }.mapNotNull { it.ip }.toSet()
        val nonRuIps = responses.filter { it.scope == IpCheckerScope.NON_RU }.mapNotNull { it.ip }.toSet()
        val families = listOf(false, true).filter { v6 -> ruIps.any { isIpv6(it) == v6 } && nonRuIps.any { isIpv6(it) == v6 } }
        val divergent = families.any { v6 -> ruIps.filter { isIpv6(it) == v6 }.none { it in nonRuIps } }
        val differing = families.any { v6 -> ruIps.filter { isIpv6(it) == v6 }.toSet() != nonRuIps.filter { isIpv6(it) == v6 }.toSet() }
        val summary = when {
            ruIps.isEmpty() && nonRuIps.isEmpty() -> R.string.checker_ip_comp_summary_no_response
            ruIps.isEmpty() || nonRuIps.isEmpty() -> R.string.checker_ip_comp_summary_incomplete
            families.isEmpty() -> R.string.checker_ip_comp_summary_family_mismatch
            divergent -> R.string.checker_ip_comp_summary_detected
            differing -> R.string.checker_ip_comp_summary_raw_mismatch
            families == listOf(false) -> R.string.checker_ip_comp_summary_ipv4_only
            else -> R.string.checker_ip_comp_summary_all_same
        }
        return IpComparisonResult(
            detected = summary == R.string.checker_ip_comp_summary_detected,
            needsReview = summary == R.string.checker_ip_comp_summary_family_mismatch ||
                summary == R.string.checker_ip_comp_summary_raw_mismatch,
            hasError = ruIps.isEmpty() || nonRuIps.isEmpty(),
            summary = context.getString(summary),
            ruGroup = group(context, R.string.checker_ip_comp_ru_checkers, IpCheckerScope.RU, responses, nonRuIps),
            nonRuGroup = group(context, R.string.checker_ip_comp_non_ru_checkers, IpCheckerScope.NON_RU, responses, ruIps),
        )
    }

    /** The group's summary names the group and its addresses; its detail has one line per service with its status. */
    private fun group(
        context: Context,
        nameRes: Int,
        scope: IpCheckerScope,
        responses: List<IpCheckerResponse>,
        otherSideIps: Set<String>,
    ): IpCheckerGroupResult {
        val own = responses.filter { it.scope == scope }
        val ips = own.mapNotNull { it.ip }.distinct()
        val ignored = own.any { it.ipv6ErrorIgnored }
        val state = when {
            own.isEmpty() -> null
            ips.isEmpty() && ignored -> R.string.checker_ip_comp_ipv6_ignored_no_ipv4
            ips.isEmpty() -> if (own.size == 1) R.string.checker_ip_comp_single_no_answer else R.string.checker_ip_comp_no_ip_returned
            ips.size == 1 -> if (own.count { it.ip != null } == 1) R.string.checker_ip_comp_single_ip else R.string.checker_ip_comp_all_same
            ips.map(::isIpv6).distinct().size > 1 -> R.string.checker_ip_comp_mixed_families
            else -> R.string.checker_ip_comp_different_ips
        }
        val name = context.getString(nameRes)
        val summary = state?.let { res ->
            listOfNotNull(
                "$name: ${context.getString(res)}" + if (ips.isEmpty()) "" else ": ${ips.joinToString()}",
                context.getString(R.string.checker_ip_comp_ipv6_ignored_suffix).takeIf { ignored && ips.isNotEmpty() },
            ).joinToString(" ")
        }.orEmpty()
        val detail = own.joinToString("\n") { response ->
            val sameFamily = otherSideIps.filter { response.ip != null && isIpv6(it) == isIpv6(response.ip) }
            val status = when {
                response.ipv6ErrorIgnored -> R.string.checker_ip_comp_status_ipv6_ignored
                response.ip == null -> R.string.checker_ip_comp_status_no_response
                sameFamily.isEmpty() -> R.string.checker_ip_comp_status_has_response
                response.ip in sameFamily -> R.string.checker_ip_comp_status_match
                else -> R.string.checker_ip_comp_status_mismatch
            }
            "${response.label}: ${response.ip ?: response.error.orEmpty()} (${context.getString(status)})"
        }
        return IpCheckerGroupResult(
            name = name,
            detected = state == R.string.checker_ip_comp_different_ips,
            summary = summary,
            detail = detail,
            responses = own,
        )
    }

    private fun isIpv6(ip: String): Boolean = ':' in ip
}
