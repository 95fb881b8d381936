package com.wellelin.rknhardering.probe

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.model.TargetGroup
import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.network.DnsResolverMode
import com.wellelin.rknhardering.network.ResolverBinding
import kotlinx.coroutines.coroutineScope

/** One target's result: [selectedIp] over the VPN path, [ip] over the direct path that answered, if any. */
data class PerTargetProbe(
    val host: String,
    val targetGroup: TargetGroup,
    val ip: String?,
    val selectedIp: String?,
    val comparison: PublicIpNetworkComparison,
    val error: String?,
)

/** The RU and non-RU target's comparisons over one path. */
data class TargetComparisons(
    val ru: PublicIpNetworkComparison,
    val nonRu: PublicIpNetworkComparison,
)

/**
 * The TUN active probe: asks a RU and a non-RU IP-echo target for the public address over the VPN
 * network and over each underlying network, with sockets bound to each Network, or over the tun and
 * the physical device by name when there is a tun but no VPN Network. An underlying path that still
 * answers means split tunnelling or TUN shadowing; DNS answers that differ by path mark netd as
 * suspected.
 */
object UnderlyingNetworkProber {
    private const val TIMEOUT_MS = 5_000

    internal val RU_PROBE_TARGET = ProbeTarget("ipv4-internet.yandex.net", listOf("https://ipv4-internet.yandex.net/api/v0/ip"))
    internal val NON_RU_PROBE_TARGET = ProbeTarget("ifconfig.me", listOf("https://ifconfig.me/ip", "https://api.ipify.org"))

    /** Replaces SYSTEM on the device-bound path, where the system resolver does not follow the bound device. */
    internal val FALLBACK_RESOLVER_CONFIG = DnsResolverConfig(DnsResolverMode.DOH, dohUrl = "https://cloudflare-dns.com/dns-query")

    /** Replaces [Dependencies]' defaults when set; set by tests only. */
    internal var dependenciesOverride: Dependencies? = null

    class Dependencies(
        val initNativeCurl: (Context) -> Unit = UnderlyingNetworkProberDependenciesClosure(NativeCurlBridge),
        val environmentProvider: (Context) -> ProbeEnvironment = UnderlyingNetworkProberDependenciesClosure2(UnderlyingNetworkProber),
        val comparisonFetcher: suspend (NetworkSnapshot, DnsResolverConfig, Boolean, TunProbeModeOverride, List<String>) -> PublicIpNetworkComparison =
            UnderlyingNetworkProberDependenciesClosure3(UnderlyingNetworkProber),
        val osDeviceComparisonFetcher: suspend (String, DnsResolverConfig, Boolean, TunProbeModeOverride, List<String>) -> PublicIpNetworkComparison =
            UnderlyingNetworkProberDependenciesClosure4(UnderlyingNetworkProber),
    )

    data class ProbeEnvironment(val activeNetwork: Network?, val networks: List<NetworkSnapshot>)

    data class NetworkSnapshot(val network: Network, val hasInternet: Boolean, val hasVpnTransport: Boolean, val interfaceName: String?)

    /**
     * [available]: a VPN path was probed. [tunShadowingDetected]: a direct path answered beside it.
     * [error] is the VPN path's, [timeoutError] the direct path's.
     */
    data class ProbeResult(
        val available: Boolean,
        val tunShadowingDetected: Boolean,
        val ruTarget: PerTargetProbe?,
        val nonRuTarget: PerTargetProbe?,
        val error: String?,
        val timeoutError: String?,
        val netdSuspected: Boolean,
        val network: Network? = null,
        val directNetwork: Network? = null,
        val android21VpnIsActiveNetwork: Boolean? = null,
        val diagnostics: TunProbeDiagnostics? = null,
    )

    suspend fun probe(
        context: Context,
        resolverConfig: DnsResolverConfig,
        debugEnabled: Boolean = false,
        modeOverride: TunProbeModeOverride = TunProbeModeOverride.AUTO,
        tunInterfacePresent: Boolean = false,
        tunInterfaceName: String? = null,
        underlyingInterfaceName: String? = null,
    ): ProbeResult = coroutineScope(
        UnderlyingNetworkProberProbeClosure2(
            context, tunInterfacePresent, tunInterfaceName, underlyingInterfaceName, resolverConfig, debugEnabled, modeOverride,
        ),
    )

    suspend fun probeViaOsDeviceBinding(
        tunInterfaceName: String,
        underlyingInterfaceName: String?,
        resolverConfig: DnsResolverConfig,
        debugEnabled: Boolean,
        directModeOverride: TunProbeModeOverride,
        android21: Boolean?,
        deps: Dependencies,
    ): ProbeResult = coroutineScope(
        UnderlyingNetworkProberProbeViaOsDeviceBindingClosure2(
            resolverConfig, tunInterfaceName, deps, debugEnabled, directModeOverride, underlyingInterfaceName, android21,
        ),
    )

    suspend fun fetchTargetComparisons(
        snapshot: NetworkSnapshot,
        dependencies: Dependencies,
        resolverConfig: DnsResolverConfig,
        debugEnabled: Boolean,
        modeOverride: TunProbeModeOverride,
    ): TargetComparisons =
        coroutineScope(UnderlyingNetworkProberFetchTargetComparisonsClosure2(dependencies, snapshot, resolverConfig, debugEnabled, modeOverride))

    suspend fun fetchOsDeviceTargetComparisons(
        interfaceName: String,
        dependencies: Dependencies,
        resolverConfig: DnsResolverConfig,
        debugEnabled: Boolean,
        modeOverride: TunProbeModeOverride,
    ): TargetComparisons = coroutineScope(
        UnderlyingNetworkProberFetchOsDeviceTargetComparisonsClosure2(dependencies, interfaceName, resolverConfig, debugEnabled, modeOverride),
    )

    /** Every network ConnectivityManager lists, with its internet and VPN capabilities and its interface. */
    fun buildProbeEnvironment(context: Context): ProbeEnvironment {
        val manager = context.getSystemService(ConnectivityManager::class.java)
        val networks = manager.allNetworks.map { network ->
            val capabilities = manager.getNetworkCapabilities(network)
            NetworkSnapshot(
                network,
                capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true,
                capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true,
                manager.getLinkProperties(network)?.interfaceName,
            )
        }
        return ProbeEnvironment(manager.activeNetwork, networks)
    }

    suspend fun fetchIpViaNetworkComparison(
        snapshot: NetworkSnapshot,
        resolverConfig: DnsResolverConfig,
        debug: Boolean,
        mode: TunProbeModeOverride,
        urls: List<String>,
    ): PublicIpNetworkComparison = IfconfigClient.fetchIpViaNetworkComparison(
        mode,
        TIMEOUT_MS,
        resolverConfig,
        ResolverBinding.AndroidNetworkBinding(snapshot.network),
        ResolverBinding.OsDeviceBinding(snapshot.interfaceName.orEmpty()),
        debug,
        urls.map { IpEndpointSpec(it, IpEndpointFamilyHint.ANY) },
    )

    /** Without a Network only the device can be bound, so only the curl-compatible mode runs here. */
    suspend fun fetchIpViaOsDeviceBinding(
        interfaceName: String,
        resolverConfig: DnsResolverConfig,
        debug: Boolean,
        mode: TunProbeModeOverride,
        urls: List<String>,
    ): PublicIpNetworkComparison {
        val strict = PublicIpModeProbeResult(
            IfconfigClient.STRICT,
            null,
            if (mode == TunProbeModeOverride.STRICT) "no Android network to bind on $interfaceName" else null,
        )
        val curlCompatible = IfconfigClient.fetchCurlCompatible(
            mode,
            ResolverBinding.OsDeviceBinding(interfaceName),
            TIMEOUT_MS,
            resolverConfig,
            debug,
            urls.map { IpEndpointSpec(it, IpEndpointFamilyHint.ANY) },
            0,
            0,
            ScanExecutionContext.currentOrDefault(),
        )
        return PublicIpNetworkComparison.of(strict, curlCompatible)
    }

    /** What the copied diagnostics show of one probe; null unless TUN-probe debug is on. */
    fun buildTunProbeDiagnostics(
        debugEnabled: Boolean,
        directModeOverride: TunProbeModeOverride,
        android21VpnIsActiveNetwork: Boolean?,
        vpnTransportPresent: Boolean,
        underlyingTransportPresent: Boolean,
        tunInterfaceName: String?,
        vpnComparison: PublicIpNetworkComparison?,
        directInterfaceName: String?,
        directComparison: PublicIpNetworkComparison?,
    ): TunProbeDiagnostics? = if (!debugEnabled) {
        null
    } else {
        TunProbeDiagnostics(
            directModeOverride,
            android21VpnIsActiveNetwork,
            vpnTransportPresent,
            underlyingTransportPresent,
            tunInterfaceName,
            vpnComparison,
            directInterfaceName,
            directComparison,
        )
    }
}
