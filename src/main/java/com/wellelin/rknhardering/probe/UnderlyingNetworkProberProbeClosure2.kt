/*
 * Checks whether the probe targets can be reached outside the VPN. It reads the network
 * environment and picks the first internet-capable VPN network. The internet-capable non-VPN
 * networks become the underlying candidates. With no VPN network, it either hands off to OS device
 * binding on the TUN interface or returns an unavailable result. Otherwise it compares both
 * targets over the VPN, then tries each candidate in order until one yields a selected IP. That
 * outcome becomes tunShadowingDetected, and the result fields and diagnostics are built from all
 * these comparisons.
 */
package com.wellelin.rknhardering.probe

import android.content.Context
import android.net.Network

import com.wellelin.rknhardering.model.TargetGroup
import com.wellelin.rknhardering.network.DnsResolverConfig

import kotlinx.coroutines.CoroutineScope

internal class UnderlyingNetworkProberProbeClosure2(
    private val context: Context,
    private val tunInterfacePresent: Boolean,
    private val tunInterfaceName: String?,
    private val underlyingInterfaceName: String?,
    private val resolverConfig: DnsResolverConfig,
    private val debugEnabled: Boolean,
    private val modeOverride: TunProbeModeOverride
) : suspend (CoroutineScope) -> UnderlyingNetworkProber.ProbeResult {

    override suspend fun invoke(scope: CoroutineScope): UnderlyingNetworkProber.ProbeResult {
        // When dependenciesOverride is set, it is used in place of a fresh Dependencies().
        val dependencies = UnderlyingNetworkProber.dependenciesOverride ?: UnderlyingNetworkProber.Dependencies()
        // Called once per probe, before the environment is read and before any comparison is
        // fetched with these dependencies.
        dependencies.initNativeCurl(context)
        val environment = dependencies.environmentProvider(context)
        // This is null when there is no active network or the active network is not in the list.
        // Otherwise it is that network's VPN flag. It is looked up in all networks, not only those
        // with internet.
        val android21 = environment.activeNetwork?.let { activeNetwork ->
            environment.networks.firstOrNull { it.network == activeNetwork }?.hasVpnTransport
        }
        // Networks without internet are dropped from everything below.
        val allNetworks = environment.networks.filter { it.hasInternet }
        // If several VPN networks exist, only the first in environment order is probed.
        val vpnNetwork = allNetworks.firstOrNull { it.hasVpnTransport }
        val underlyingCandidates = allNetworks.filter { !it.hasVpnTransport }

        if (vpnNetwork == null) {
            // Without a VPN network, fall back to binding sockets to the TUN device directly.
            if (tunInterfacePresent && tunInterfaceName != null) {
                return UnderlyingNetworkProber.probeViaOsDeviceBinding(
                    tunInterfaceName = tunInterfaceName,
                    underlyingInterfaceName = underlyingInterfaceName,
                    resolverConfig = resolverConfig,
                    debugEnabled = debugEnabled,
                    directModeOverride = modeOverride,
                    android21 = android21,
                    deps = dependencies
                )
            }
            // There is no VPN network and no usable TUN name, so the probe is reported
            // unavailable. Diagnostics still record whether any underlying network exists and name
            // the first one.
            return UnderlyingNetworkProber.ProbeResult(
                available = false,
                tunShadowingDetected = false,
                ruTarget = null,
                nonRuTarget = null,
                error = null,
                timeoutError = null,
                netdSuspected = false,
                network = null,
                directNetwork = null,
                android21VpnIsActiveNetwork = android21,
                diagnostics = UnderlyingNetworkProber.buildTunProbeDiagnostics(
                    debugEnabled = debugEnabled,
                    directModeOverride = modeOverride,
                    android21VpnIsActiveNetwork = android21,
                    vpnTransportPresent = false,
                    underlyingTransportPresent = underlyingCandidates.isNotEmpty(),
                    tunInterfaceName = null,
                    vpnComparison = null,
                    directInterfaceName = underlyingCandidates.firstOrNull()?.interfaceName,
                    directComparison = null
                )
            )
        }

        // Suspends until both targets have been compared over the VPN network.
        val vpnComparisons = UnderlyingNetworkProber.fetchTargetComparisons(
            snapshot = vpnNetwork,
            dependencies = dependencies,
            resolverConfig = resolverConfig,
            debugEnabled = debugEnabled,
            modeOverride = modeOverride
        )
        val vpnRuComp = vpnComparisons.ru
        val vpnNonRuComp = vpnComparisons.nonRu

        // When both targets failed, the RU error wins.
        val vpnError = vpnRuComp.selectedError ?: vpnNonRuComp.selectedError

        // ip stays null here and is filled with the direct-path IP after the candidate loop.
        val vpnRuTarget = PerTargetProbe(
            host = UnderlyingNetworkProber.RU_PROBE_TARGET.displayHost,
            targetGroup = TargetGroup.RU,
            ip = null,
            selectedIp = vpnRuComp.selectedIp,
            comparison = vpnRuComp,
            error = vpnRuComp.selectedError
        )
        val vpnNonRuTarget = PerTargetProbe(
            host = UnderlyingNetworkProber.NON_RU_PROBE_TARGET.displayHost,
            targetGroup = TargetGroup.NON_RU,
            ip = null,
            selectedIp = vpnNonRuComp.selectedIp,
            comparison = vpnNonRuComp,
            error = vpnNonRuComp.selectedError
        )

        // With no underlying network, shadowing cannot be tested. Here netdSuspected uses only the
        // RU comparison's dnsPathMismatch, whereas the final result checks all four comparisons.
        if (underlyingCandidates.isEmpty()) {
            return UnderlyingNetworkProber.ProbeResult(
                available = true,
                tunShadowingDetected = false,
                ruTarget = vpnRuTarget,
                nonRuTarget = vpnNonRuTarget,
                error = vpnError,
                timeoutError = null,
                netdSuspected = vpnRuComp.dnsPathMismatch,
                network = vpnNetwork.network,
                directNetwork = null,
                android21VpnIsActiveNetwork = android21,
                diagnostics = UnderlyingNetworkProber.buildTunProbeDiagnostics(
                    debugEnabled = debugEnabled,
                    directModeOverride = modeOverride,
                    android21VpnIsActiveNetwork = android21,
                    vpnTransportPresent = true,
                    underlyingTransportPresent = false,
                    tunInterfaceName = vpnNetwork.interfaceName,
                    vpnComparison = vpnRuComp,
                    directInterfaceName = null,
                    directComparison = null
                )
            )
        }

        // These carry the last probed candidate's values out of the loop. If no candidate yields
        // an IP, they hold the last candidate's comparisons and IPs.
        var directRuComp: PublicIpNetworkComparison? = null
        var directNonRuComp: PublicIpNetworkComparison? = null
        var directRuIp: String? = null
        var directNonRuIp: String? = null
        var directError: String? = null
        var directTimeoutError: String? = null
        var directNetwork: Network? = null
        var matchedDirectNetworkSnapshot: UnderlyingNetworkProber.NetworkSnapshot? = null
        var fallbackUnderlyingNetworkSnapshot: UnderlyingNetworkProber.NetworkSnapshot? = null

        // Stop at the first underlying network that reaches either target.
        for (underlyingNetwork in underlyingCandidates) {
            val comparisons = UnderlyingNetworkProber.fetchTargetComparisons(
                snapshot = underlyingNetwork,
                dependencies = dependencies,
                resolverConfig = resolverConfig,
                debugEnabled = debugEnabled,
                modeOverride = modeOverride
            )
            // Records the last candidate tried, so diagnostics can still name an interface when
            // none matched.
            fallbackUnderlyingNetworkSnapshot = underlyingNetwork
            directRuComp = comparisons.ru
            directRuIp = comparisons.ru.selectedIp
            // Errors are only overwritten when non-null. An earlier candidate's error therefore
            // survives a later candidate that reported none. For example, if A's RU probe errors
            // and B's RU probe gives no IP and no error, A's error remains.
            if (comparisons.ru.selectedError != null) {
                directTimeoutError = comparisons.ru.selectedError
            }
            directNonRuComp = comparisons.nonRu
            directNonRuIp = comparisons.nonRu.selectedIp
            if (comparisons.nonRu.selectedError != null) {
                directError = comparisons.nonRu.selectedError
            }
            // Either target yielding a selected IP counts as reaching it directly. The loop stops
            // there, so later candidates are never probed.
            if (directRuIp != null || directNonRuIp != null) {
                directNetwork = underlyingNetwork.network
                matchedDirectNetworkSnapshot = underlyingNetwork
                break
            }
        }

        // The copy keeps host, group and selectedIp from the VPN probe. ip becomes the direct-path
        // IP and comparison becomes the direct comparison. error stays the VPN-side error.
        val finalRuTarget = vpnRuTarget.copy(
            ip = directRuIp,
            comparison = directRuComp ?: vpnRuComp,
            error = vpnRuComp.selectedError
        )
        val finalNonRuTarget = vpnNonRuTarget.copy(
            ip = directNonRuIp,
            comparison = directNonRuComp ?: vpnNonRuComp,
            error = vpnNonRuComp.selectedError
        )
        // The RU-side direct error is preferred over the non-RU one.
        val mergedError = directTimeoutError ?: directError
        // Any of the four comparisons reporting a DNS path mismatch is enough.
        val netdSuspected = vpnRuComp.dnsPathMismatch || vpnNonRuComp.dnsPathMismatch ||
            (directRuComp?.dnsPathMismatch == true) || (directNonRuComp?.dnsPathMismatch == true)

        // tunShadowingDetected is true exactly when the loop stopped on a match. Otherwise
        // directNetwork stays null. Diagnostics name the matched candidate, or else the last one
        // tried, and prefer its RU comparison.
        return UnderlyingNetworkProber.ProbeResult(
            available = true,
            tunShadowingDetected = (directRuIp != null || directNonRuIp != null),
            ruTarget = finalRuTarget,
            nonRuTarget = finalNonRuTarget,
            error = vpnError,
            timeoutError = mergedError,
            netdSuspected = netdSuspected,
            network = vpnNetwork.network,
            directNetwork = directNetwork,
            android21VpnIsActiveNetwork = android21,
            diagnostics = UnderlyingNetworkProber.buildTunProbeDiagnostics(
                debugEnabled = debugEnabled,
                directModeOverride = modeOverride,
                android21VpnIsActiveNetwork = android21,
                vpnTransportPresent = true,
                underlyingTransportPresent = true,
                tunInterfaceName = vpnNetwork.interfaceName,
                vpnComparison = vpnRuComp,
                directInterfaceName = (matchedDirectNetworkSnapshot ?: fallbackUnderlyingNetworkSnapshot)?.interfaceName,
                directComparison = directRuComp ?: directNonRuComp
            )
        )
    }
}
