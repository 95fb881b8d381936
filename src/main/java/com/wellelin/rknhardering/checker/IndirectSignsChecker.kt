/*
 * Gathers indirect signs of a VPN or proxy from the active network and the device, then adds the
 * call-transport (STUN) check's output. check reads the active network's capabilities and link
 * properties once, and lists the interfaces once as a Result, so the sub-checks that need them all
 * work from the same snapshot. Each enabled sub-check appends its findings, in a fixed order. The
 * category result then merges in the call-transport findings, evidence, leaks and STUN groups.
 * Only this object's own findings decide detected, while needs review comes from both sources.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.NetworkCapabilities
import com.wellelin.rknhardering.R
import com.wellelin.rknhardering.customcheck.CallTransportConfig
import com.wellelin.rknhardering.customcheck.IndirectSignsConfig
import com.wellelin.rknhardering.model.CategoryResult
import com.wellelin.rknhardering.model.EvidenceConfidence
import com.wellelin.rknhardering.model.EvidenceItem
import com.wellelin.rknhardering.model.EvidenceSource
import com.wellelin.rknhardering.model.Finding
import com.wellelin.rknhardering.network.DnsResolverConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface

/**
 * Signs that any app can read without special rights: the active network's capabilities, routes
 * and DNS servers, tunnel-looking interfaces, local proxy listeners, MTU, installed proxy tools and
 * IPsec interfaces. Each sub-check runs when the profile's [IndirectSignsConfig] has it on.
 */
object IndirectSignsChecker {
    /** Packages of proxy and tunnel clients that run a local proxy. */
    private val PROXY_TOOL_PACKAGES = listOf(
        "com.v2ray.ang", "io.nekohasekai.sagernet", "moe.nb4a", "com.github.kr328.clash",
        "com.github.metacubex.clash.meta", "com.github.shadowsocks", "org.torproject.android", "app.hiddify.com",
    )

    /** Ports on which local proxies listen by default. */
    private val PROXY_PORTS = setOf(1080, 2080, 7890, 7891, 8889, 9050, 10808, 10809, 20170)

    /**
     * Only interfaces that are up, not loopback and have an MTU from 1 to 1279 are flagged; an MTU
     * of 0 or less is never reported.
     */
    private const val MIN_NORMAL_MTU = 1280

    /**
     * The call-transport (STUN) leak check runs here too, since its switch and settings come with
     * this check; its leaks and STUN groups ride on the result to the indirect card.
     */
    suspend fun check(
        context: Context,
        networkRequestsEnabled: Boolean,
        callTransportProbeEnabled: Boolean,
        resolverConfig: DnsResolverConfig,
        config: IndirectSignsConfig,
        callTransportConfig: CallTransportConfig,
    ): CategoryResult = withContext(Dispatchers.IO) {
        // With no ConnectivityManager or no active network, capabilities and links are null. The
        // NOT_VPN test is then skipped, and routing and dns report their no-network cases.
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        val network = connectivity?.activeNetwork
        val capabilities = network?.let { connectivity.getNetworkCapabilities(it) }
        val links = network?.let { connectivity.getLinkProperties(it) }
        // A failed listing is kept in the Result rather than thrown, so vpnInterfaces, mtu and
        // ipsec can each handle it in their own way.
        val interfaces = runCatching { NetworkInterface.getNetworkInterfaces()?.toList().orEmpty() }
        val findings = buildList {
            // A network without NET_CAPABILITY_NOT_VPN is one the platform itself treats as a VPN.
            if (config.notVpnCap && capabilities != null && !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)) {
                add(Finding(context.getString(R.string.checker_indirect_capability_not_vpn), detected = true, source = EvidenceSource.DIRECT_NETWORK_CAPABILITIES))
            }
            if (config.vpnInterfaces) addAll(vpnInterfaces(context, interfaces))
            if (config.routing) addAll(routing(context, links))
            if (config.dns) addAll(dns(context, links))
            // dumpsys and mtu always add exactly one finding each; the other sub-checks may add
            // none.
            if (config.dumpsys) add(dumpsys(context))
            if (config.localListeners) addAll(localListeners(context, config.listenerPortThreshold))
            if (config.mtuAnomaly) add(mtu(context, interfaces))
            if (config.proxyTools) addAll(proxyTools(context))
            if (config.ipsec) addAll(ipsec(context, interfaces))
        }
        // The call-transport probes talk to STUN servers, so they run only when network requests may.
        val callTransport = CallTransportChecker.check(
            context,
            networkRequestsEnabled && callTransportProbeEnabled,
            callTransportConfig,
            resolverConfig,
        ) { _, _ -> }
        // detected looks only at local findings, so a call-transport leak alone does not set it
        // here. The empty trailing lambda above discards anything the call-transport check passes
        // through it.
        CategoryResult(
            name = context.getString(R.string.checker_indirect_category_name),
            detected = findings.any { it.detected },
            findings = findings + callTransport.findings,
            needsReview = findings.any { it.needsReview } || callTransport.needsReview,
            evidence = findings.filter { it.detected || it.needsReview }.map {
                // A finding with no source falls back to VPN_INTERFACE. Detected findings become
                // MEDIUM evidence and review-only findings LOW, while informational and error
                // findings never become evidence.
                EvidenceItem(it.source ?: EvidenceSource.VPN_INTERFACE, it.detected, if (it.detected) EvidenceConfidence.MEDIUM else EvidenceConfidence.LOW, it.description)
            } + callTransport.evidence,
            callTransportLeaks = callTransport.results,
            stunGroups = callTransport.stunGroups,
        )
    }

    /** The tunnel interface that is up, if any, and the first other interface that is up beside it. */
    fun collectTunInterfaceInfo(context: Context): TunInterfaceInfo {
        // Each isUp or isLoopback read is wrapped in runCatching because these getters can throw,
        // and an interface whose state cannot be read is dropped.
        val up = runCatching { NetworkInterface.getNetworkInterfaces()?.toList().orEmpty() }.getOrDefault(emptyList())
            .filter { runCatching { it.isUp && !it.isLoopback }.getOrDefault(false) }
        val tun = up.firstOrNull { NativeSignsChecker.isVpnName(it.name) }
        // Without a tunnel-named interface the result holds false, a null tunnel name and the name
        // of the first up interface.
        return TunInterfaceInfo(tun != null, tun?.name, up.firstOrNull { !NativeSignsChecker.isVpnName(it.name) }?.name)
    }

    private fun vpnInterfaces(context: Context, interfaces: Result<List<NetworkInterface>>): List<Finding> {
        // getOrElse returns from vpnInterfaces itself, so a failed listing yields a single error
        // finding.
        val list = interfaces.getOrElse {
            return listOf(Finding(context.getString(R.string.checker_indirect_interface_error, it.message.orEmpty()), isError = true))
        }
        // Only tunnel-named interfaces that are up count; one that is down, or whose state cannot
        // be read, is skipped.
        val vpn = list.filter { NativeSignsChecker.isVpnName(it.name) && runCatching { it.isUp }.getOrDefault(false) }
        if (vpn.isEmpty()) return listOf(Finding(context.getString(R.string.checker_indirect_no_vpn_interfaces), isInformational = true))
        return vpn.map { Finding(context.getString(R.string.checker_indirect_vpn_interface_found, it.name), detected = true, source = EvidenceSource.VPN_INTERFACE) }
    }

    /** A default route through a tunnel, or routes for some prefixes only through one (split tunnelling). */
    private fun routing(context: Context, links: LinkProperties?): List<Finding> {
        val findings = mutableListOf<Finding>()
        val routes = links?.routes.orEmpty()
        // Only the first default route is examined; any later default routes are ignored.
        val default = routes.firstOrNull { it.isDefaultRoute }
        when {
            default == null -> findings += Finding(context.getString(R.string.checker_indirect_gateway_route_unavailable), isInformational = true)
            NativeSignsChecker.isVpnName(default.`interface`.orEmpty()) -> findings += Finding(
                context.getString(R.string.checker_indirect_default_route_nonstandard, default.`interface`),
                detected = true,
                source = EvidenceSource.ROUTING,
            )
            else -> findings += Finding(context.getString(R.string.checker_indirect_default_route_standard, default.`interface`.orEmpty()), isInformational = true)
        }
        // Non-default routes through a tunnel-named interface only ask for review, and their
        // destinations are listed in the finding.
        val split = routes.filter { !it.isDefaultRoute && NativeSignsChecker.isVpnName(it.`interface`.orEmpty()) }
        if (split.isNotEmpty()) {
            findings += Finding(
                context.getString(R.string.checker_indirect_split_tunnel_routes, split.joinToString { it.destination.toString() }),
                needsReview = true,
                source = EvidenceSource.ROUTING,
            )
        }
        // The kernel's own table, which the framework's LinkProperties may not show.
        procDefaultRouteInterface()?.let { name ->
            findings += if (NativeSignsChecker.isVpnName(name)) {
                Finding(context.getString(R.string.checker_indirect_proc_default_route_nonstandard, name), detected = true, source = EvidenceSource.ROUTING)
            } else {
                Finding(context.getString(R.string.checker_indirect_proc_default_route_standard, name), isInformational = true)
            }
        }
        // Informational lines, such as a standard default route, do not count, so the no-anomalies
        // line appears whenever nothing was detected or flagged for review.
        if (findings.none { it.detected || it.needsReview }) {
            findings += Finding(context.getString(R.string.checker_indirect_routing_no_anomalies), isInformational = true)
        }
        return findings
    }

    /** /proc/net/route: the interface of the row whose destination is 00000000. */
    private fun procDefaultRouteInterface(): String? = runCatching {
        // The header row is skipped, and each row is split on whitespace into the interface in
        // column 0 and the destination in column 1. The size check guards short rows, and any read
        // failure gives null, which adds nothing.
        File("/proc/net/route").readLines().drop(1).map { it.trim().split(Regex("\\s+")) }
            .firstOrNull { it.size > 2 && it[1] == "00000000" }?.get(0)
    }.getOrNull()

    /** A DNS server on this device or in a private range is one a tunnel app put there. */
    private fun dns(context: Context, links: LinkProperties?): List<Finding> {
        // Without link properties the sub-check returns a single informational finding and lists
        // no servers.
        if (links == null) return listOf(Finding(context.getString(R.string.checker_indirect_dns_no_active_network), isInformational = true))
        val servers = links.dnsServers
        if (servers.isEmpty()) return listOf(Finding(context.getString(R.string.checker_indirect_dns_servers_not_found), isInformational = true))
        // Each server gets one finding, and the order of the when cases matters: a loopback server
        // is never tested as private.
        return servers.map { server ->
            val address = server.hostAddress.orEmpty()
            when {
                server.isLoopbackAddress -> Finding(context.getString(R.string.checker_indirect_dns_localhost, address), needsReview = true, source = EvidenceSource.DNS)
                server.isLinkLocalAddress -> Finding(context.getString(R.string.checker_indirect_dns_link_local, address), isInformational = true)
                isPrivate(server) -> Finding(context.getString(R.string.checker_indirect_dns_private, address), needsReview = true, source = EvidenceSource.DNS)
                else -> Finding(context.getString(R.string.checker_indirect_dns_plain, address), isInformational = true)
            }
        }
    }

    private fun isPrivate(address: InetAddress): Boolean = address.isSiteLocalAddress ||
        (address is Inet4Address && address.address[0].toInt() == 100 && address.address[1].toInt() and 0xC0 == 64)

    /** dumpsys answers only to the shell and system apps; to an app it is unavailable. */
    private fun dumpsys(context: Context): Finding = try {
        // Standard error is merged into the output, so any message dumpsys prints there is
        // searched too. readText returns only once the process closes its output.
        val output = ProcessBuilder("dumpsys", "vpn").redirectErrorStream(true).start().inputStream.bufferedReader().readText()
        // The first line that contains "Active package name", or that contains "VPN" but not
        // "null", is shown trimmed as a detected finding.
        val line = output.lineSequence().firstOrNull { "Active package name" in it || "VPN" in it && "null" !in it }
        if (line == null) {
            Finding(context.getString(R.string.checker_indirect_dumpsys_vpn_none), isInformational = true)
        } else {
            Finding(context.getString(R.string.checker_indirect_dumpsys_vpn_line, line.trim()), detected = true, source = EvidenceSource.DUMPSYS)
        }
    } catch (error: IOException) {
        Finding(context.getString(R.string.checker_indirect_dumpsys_vpn_unavailable), isInformational = true)
    }

    /** Listening TCP sockets on this device's loopback address, from /proc/net/tcp and tcp6. */
    private fun localListeners(context: Context, threshold: Int): List<Finding> {
        // Both the IPv4 and the IPv6 tables are read, and a file that cannot be read contributes
        // no ports.
        val ports = listOf("/proc/net/tcp", "/proc/net/tcp6").flatMap { path ->
            runCatching { File(path).readLines().drop(1) }.getOrDefault(emptyList()).mapNotNull { line ->
                val fields = line.trim().split(Regex("\\s+"))
                // Field 1 holds the local address and port in hex, separated by a colon.
                val (address, port) = fields.getOrNull(1)?.split(':') ?: return@mapNotNull null
                // State 0A is LISTEN; a loopback address is 0100007F, ::1 or ::ffff:127.0.0.1 in tcp6's form.
                val loopback = address.endsWith("0100007F") || address == "00000000000000000000000001000000"
                // The hex port is parsed, so "0438" becomes 1080, and it is kept only for a LISTEN
                // row on a loopback address.
                port.toInt(16).takeIf { fields.getOrNull(3) == "0A" && loopback }
            }
        }.distinct().sorted()
        val findings = ports.filter { it in PROXY_PORTS }.map {
            Finding(context.getString(R.string.checker_indirect_local_listener, it), needsReview = true, source = EvidenceSource.LOCAL_PROXY)
        }.toMutableList()
        // The threshold counts all distinct loopback listeners, not only the proxy ports. For
        // example, with a threshold of 5, six listeners add one more review finding.
        if (ports.size > threshold) {
            findings += Finding(context.getString(R.string.checker_indirect_many_localhost_listeners, ports.size), needsReview = true, source = EvidenceSource.LOCAL_PROXY)
        }
        return findings
    }

    /** A tunnel lowers the MTU of the interface that carries it. */
    private fun mtu(context: Context, interfaces: Result<List<NetworkInterface>>): Finding {
        val list = interfaces.getOrElse { return Finding(context.getString(R.string.checker_indirect_mtu_error, it.message.orEmpty()), isError = true) }
        val low = list.filter { runCatching { it.isUp && !it.isLoopback && it.mtu in 1 until MIN_NORMAL_MTU }.getOrDefault(false) }
        return if (low.isEmpty()) {
            Finding(context.getString(R.string.checker_indirect_mtu_no_anomalies), isInformational = true)
        } else {
            Finding(context.getString(R.string.checker_indirect_mtu_anomaly, low.joinToString { "${it.name} ${it.mtu}" }), needsReview = true, source = EvidenceSource.MTU)
        }
    }

    /**
     * getPackageInfo throws for a package it cannot find, so only the names for which it succeeds
     * are reported.
     */
    private fun proxyTools(context: Context): List<Finding> = PROXY_TOOL_PACKAGES.filter { name ->
        runCatching { context.packageManager.getPackageInfo(name, 0) }.isSuccess
    }.map {
        Finding(context.getString(R.string.checker_indirect_proxy_tool_installed, it), needsReview = true, source = EvidenceSource.INSTALLED_VPN_APP)
    }.ifEmpty { listOf(Finding(context.getString(R.string.checker_indirect_no_proxy_technical), isInformational = true)) }

    /**
     * A failed interface listing gives an empty list here, so ipsec adds no finding, unlike
     * vpnInterfaces and mtu. Every IPsec-named interface asks for review whether it is up or not,
     * with its class always shown as unknown.
     */
    private fun ipsec(context: Context, interfaces: Result<List<NetworkInterface>>): List<Finding> =
        interfaces.getOrDefault(emptyList()).filter { NativeSignsChecker.isIpsecName(it.name) }.map {
            Finding(context.getString(R.string.checker_indirect_ipsec_classification, it.name, context.getString(R.string.checker_indirect_ipsec_class_unknown)), needsReview = true, source = EvidenceSource.IPSEC)
        }
}
