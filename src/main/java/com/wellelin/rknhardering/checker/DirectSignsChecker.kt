/*
 * Gathers the direct signs into one CategoryResult. check switches to the IO dispatcher, gets
 * ConnectivityManager once and passes it to the sub-checks that query networks. Each sub-check
 * returns Finding objects built from localized strings. The category's detected and needsReview
 * flags are the OR of its findings' flags, and each detected or review finding becomes one
 * evidence item. The probe result and the tun flag come from the caller, and only the transport
 * sub-check reads them.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.ProxyInfo
import android.net.Uri
import android.net.VpnTransportInfo
import com.wellelin.rknhardering.R
import com.wellelin.rknhardering.customcheck.DirectSignsConfig
import com.wellelin.rknhardering.model.CategoryResult
import com.wellelin.rknhardering.model.EvidenceConfidence
import com.wellelin.rknhardering.model.EvidenceItem
import com.wellelin.rknhardering.model.EvidenceSource
import com.wellelin.rknhardering.model.Finding
import com.wellelin.rknhardering.probe.ProxyScanner
import com.wellelin.rknhardering.probe.UnderlyingNetworkProber
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * What any app can read straight from the system: the active network's VPN transport, the HTTP and
 * SOCKS proxy settings, each network's ProxyInfo and the running VPN service's type. Each sub-check
 * runs when the profile's [DirectSignsConfig] has it on.
 */
object DirectSignsChecker {
    /**
     * withContext(Dispatchers.IO) moves the binder queries and property reads off the caller's
     * dispatcher. The whole result is built there.
     */
    suspend fun check(
        context: Context,
        probeResult: UnderlyingNetworkProber.ProbeResult?,
        tunInterfacePresent: Boolean,
        config: DirectSignsConfig,
    ): CategoryResult = withContext(Dispatchers.IO) {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        // The order of the adds fixes the order of the findings: transport, HTTP, SOCKS,
        // ProxyInfo, VPN service. With every switch off the list is empty, so the result is
        // neither detected nor under review and has no evidence.
        val findings = buildList {
            // transport and proxyInfo each return at least one finding, each systemProxy call
            // returns exactly one, and vpnService may return none.
            if (config.checkTransportVpn) addAll(transport(context, connectivity, probeResult, tunInterfacePresent))
            // HTTP reads http.proxyHost and http.proxyPort; SOCKS reads socksProxyHost and
            // socksProxyPort, the JVM's standard proxy property names.
            if (config.checkHttpProxy) add(systemProxy(context, "HTTP", "http.proxy", R.string.checker_direct_http_proxy))
            if (config.checkSocksProxy) add(systemProxy(context, "SOCKS", "socksProxy", R.string.checker_direct_socks_proxy))
            if (config.checkProxyInfo) addAll(proxyInfo(context, connectivity))
            if (config.checkVpnService) addAll(vpnService(context, connectivity))
        }
        // Both flags are aggregated separately, so a category can be detected and also need
        // review.
        CategoryResult(
            name = context.getString(R.string.checker_direct_category_name),
            detected = findings.any { it.detected },
            findings = findings,
            needsReview = findings.any { it.needsReview },
            evidence = findings.filter { it.detected || it.needsReview }.map {
                // A finding without a source is credited to DIRECT_NETWORK_CAPABILITIES. A
                // detected finding gets HIGH confidence, and one that only needs review gets LOW.
                EvidenceItem(it.source ?: EvidenceSource.DIRECT_NETWORK_CAPABILITIES, it.detected, if (it.detected) EvidenceConfidence.HIGH else EvidenceConfidence.LOW, it.description)
            },
        )
    }

    /**
     * The active network's VPN transport. A VPN that is up (a tun, or a VPN network the probe found)
     * while this app's active network is no VPN means the app is left out of it.
     */
    private fun transport(
        context: Context,
        connectivity: ConnectivityManager,
        probeResult: UnderlyingNetworkProber.ProbeResult?,
        tunInterfacePresent: Boolean,
    ): List<Finding> {
        // With no active network, the sub-check ends with one informational finding and the VPN
        // checks below never run.
        val network = connectivity.activeNetwork
            ?: return listOf(Finding(context.getString(R.string.checker_direct_no_active_network), isInformational = true))
        val capabilities = connectivity.getNetworkCapabilities(network)
            ?: return listOf(Finding(context.getString(R.string.checker_direct_caps_unavailable), isInformational = true))
        val source = EvidenceSource.DIRECT_NETWORK_CAPABILITIES
        return buildList {
            // The deprecated NetworkInfo type gives a second, separate sign: a TYPE_VPN network
            // adds its own detected finding.
            @Suppress("DEPRECATION")
            val legacyVpn = connectivity.getNetworkInfo(network)?.type == ConnectivityManager.TYPE_VPN
            // The review branch is tried only when the active network lacks TRANSPORT_VPN, so the
            // two findings never appear together.
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                add(Finding(context.getString(R.string.checker_direct_transport_vpn), detected = true, source = source))
            } else if (tunInterfacePresent || probeResult?.network != null) {
                // A tun interface, or a VPN network found by the probe, while this app's active
                // network is not a VPN gives a review finding, not detection. For example,
                // tunInterfacePresent true with Wi-Fi active gives exactly this finding.
                add(Finding(context.getString(R.string.checker_direct_per_app_vpn_excluded), needsReview = true, source = source))
            }
            // This can be added alongside either finding above.
            if (legacyVpn) add(Finding(context.getString(R.string.checker_direct_flag_is_vpn), detected = true, source = source))
            // The informational "not detected" finding appears only when none of the three was
            // added, so the list is never empty.
            if (isEmpty()) add(Finding(context.getString(R.string.checker_direct_not_detected), isInformational = true))
        }
    }

    /** The process-wide proxy of one kind, as the system properties [property]Host and [property]Port set it. */
    private fun systemProxy(context: Context, kind: String, property: String, foundRes: Int): Finding {
        // An unset or blank Host property means no proxy of this kind and gives an informational
        // finding.
        val host = System.getProperty("${property}Host")?.takeIf { it.isNotBlank() }
            ?: return Finding(context.getString(R.string.checker_direct_proxy_not_configured, kind), isInformational = true)
        // A host whose port is missing, not a number or outside 1..65535, for example "0" or
        // "70000", is not counted as a proxy and is flagged for review instead.
        val port = System.getProperty("${property}Port")?.toIntOrNull()?.takeIf { it in 1..65535 }
            ?: return Finding(context.getString(R.string.checker_direct_proxy_no_valid_port, kind, host), needsReview = true, source = EvidenceSource.SYSTEM_PROXY)
        val endpoint = context.getString(R.string.checker_direct_proxy_endpoint, host, port)
        // The known-port note is added when the port is among ProxyScanner's popularPorts. A new
        // ProxyScanner is built for this lookup.
        val text = context.getString(foundRes, endpoint) +
            if (port in ProxyScanner().popularPorts) " " + context.getString(R.string.checker_direct_proxy_known_port, port) else ""
        return Finding(text, detected = true, source = EvidenceSource.SYSTEM_PROXY)
    }

    /** The default proxy and each network's own ProxyInfo. */
    private fun proxyInfo(context: Context, connectivity: ConnectivityManager): List<Finding> = buildList {
        // The global default proxy, when present, gives the first finding, ahead of the
        // per-network ones.
        connectivity.defaultProxy?.let { add(proxyFinding(context, context.getString(R.string.checker_direct_proxyinfo_default), it)) }
        // Networks without link properties or without an HTTP proxy are skipped. Each remaining
        // network adds a finding labelled with its interface name, or "?" when it has none.
        connectivity.allNetworks.forEach { network ->
            val links = connectivity.getLinkProperties(network) ?: return@forEach
            val proxy = links.httpProxy ?: return@forEach
            add(proxyFinding(context, context.getString(R.string.checker_direct_proxyinfo_network, links.interfaceName ?: "?"), proxy))
        }
        // The informational "none" finding appears only when neither the default proxy nor any
        // network proxy produced a finding.
        if (isEmpty()) add(Finding(context.getString(R.string.checker_direct_proxyinfo_network_none), isInformational = true))
    }

    /** A proxy names a PAC file or a host with a usable port; anything else is invalid. */
    private fun proxyFinding(context: Context, where: String, proxy: ProxyInfo): Finding {
        // A host counts only together with a port in 1..65535, so a host with port 0 or -1 is
        // treated as no host.
        val host = proxy.host?.takeIf { it.isNotBlank() && proxy.port in 1..65535 }
        // A non-empty PAC URL takes precedence over the host. With neither, the ProxyInfo is
        // reported as invalid and needs review rather than counting as detected.
        val details = proxy.pacFileUrl?.takeIf { it != Uri.EMPTY }?.toString()
            ?: host?.let { context.getString(R.string.checker_direct_proxy_endpoint, it, proxy.port) }
            ?: return Finding(context.getString(R.string.checker_direct_proxyinfo_invalid, where), needsReview = true, source = EvidenceSource.SYSTEM_PROXY)
        return Finding(context.getString(R.string.checker_direct_proxyinfo_details, where, details), detected = true, source = EvidenceSource.SYSTEM_PROXY)
    }

    /** The type of each VPN network's service, as its VpnTransportInfo gives it. */
    private fun vpnService(context: Context, connectivity: ConnectivityManager): List<Finding> =
        connectivity.allNetworks.mapNotNull { network ->
            val info = connectivity.getNetworkCapabilities(network)?.transportInfo as? VpnTransportInfo ?: return@mapNotNull null
            // Only networks whose transportInfo is a VpnTransportInfo reach this line; all others
            // map to null and are dropped. This covers every network, not just the active one.
            val name = connectivity.getLinkProperties(network)?.interfaceName ?: "?"
            // info.type is shown as the integer VPN type that VpnTransportInfo reports.
            Finding(context.getString(R.string.checker_direct_vpn_transport_info, name, info.type), detected = true, source = EvidenceSource.ACTIVE_VPN_APP)
        }
}
