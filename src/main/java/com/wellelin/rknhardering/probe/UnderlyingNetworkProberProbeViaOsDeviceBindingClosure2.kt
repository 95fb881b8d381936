/*
 * Runs a device-bound probe of two fixed targets, one RU and one non-RU. It probes over the TUN
 * interface first and then, if an underlying interface name was given, over that interface too.
 * Both passes call fetchOsDeviceTargetComparisons with the same resolver config and mode override,
 * and each pass returns one comparison per target group. The TUN comparisons build the per-target
 * results, the physical ones are merged in afterwards, and any address difference between the
 * passes or any DNS path mismatch sets netdSuspected. In both branches the diagnostics use only
 * the RU comparisons, with vpnTransportPresent passed as false.
 */
package com.wellelin.rknhardering.probe

import com.wellelin.rknhardering.model.TargetGroup
import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.network.DnsResolverMode
import kotlinx.coroutines.CoroutineScope

/**
 * Probes the TUN interface and, when known, the underlying interface through OS device binding.
 */
internal class UnderlyingNetworkProberProbeViaOsDeviceBindingClosure2(
    private val resolverConfig: DnsResolverConfig,
    private val tunInterfaceName: String,
    private val dependencies: UnderlyingNetworkProber.Dependencies,
    private val debugEnabled: Boolean,
    private val modeOverride: TunProbeModeOverride,
    private val underlyingInterfaceName: String?,
    private val activeNetworkIsVpn: Boolean?,
) : suspend (CoroutineScope) -> UnderlyingNetworkProber.ProbeResult {

    /**
     * The two fetch calls run one after the other in this coroutine, so the physical pass starts
     * only after the TUN pass has returned.
     */
    override suspend fun invoke(scope: CoroutineScope): UnderlyingNetworkProber.ProbeResult {
        // SYSTEM mode is swapped for FALLBACK_RESOLVER_CONFIG, and any other mode is passed
        // through unchanged. The chosen config is then used for both interfaces.
        val fallbackResolver = if (resolverConfig.mode == DnsResolverMode.SYSTEM) {
            UnderlyingNetworkProber.FALLBACK_RESOLVER_CONFIG
        } else {
            resolverConfig
        }

        // The result holds ru and nonRu comparisons, and each one carries the selectedIp,
        // selectedError and dnsPathMismatch values read below.
        val tunComparisons = UnderlyingNetworkProber.fetchOsDeviceTargetComparisons(
            interfaceName = tunInterfaceName,
            dependencies = dependencies,
            resolverConfig = fallbackResolver,
            debugEnabled = debugEnabled,
            modeOverride = modeOverride,
        )
        val tunRuComparison = tunComparisons.ru
        val tunNonRuComparison = tunComparisons.nonRu
        // ip stays null here. It is filled with the physical-path address only in the branch that
        // probes an underlying interface.
        val tunRuResult = PerTargetProbe(
            host = UnderlyingNetworkProber.RU_PROBE_TARGET.displayHost,
            targetGroup = TargetGroup.RU,
            ip = null,
            selectedIp = tunRuComparison.selectedIp,
            comparison = tunRuComparison,
            error = tunRuComparison.selectedError,
        )
        val tunNonRuResult = PerTargetProbe(
            host = UnderlyingNetworkProber.NON_RU_PROBE_TARGET.displayHost,
            targetGroup = TargetGroup.NON_RU,
            ip = null,
            selectedIp = tunNonRuComparison.selectedIp,
            comparison = tunNonRuComparison,
            error = tunNonRuComparison.selectedError,
        )

        // Without an underlying interface only the TUN side is probed; no direct path is reported
        // and diagnostics get null for the physical interface and comparison.
        if (underlyingInterfaceName == null) {
            // available is true if either target got an address over TUN. error takes the RU error
            // first and falls back to the non-RU one, so a RU error hides a non-RU error.
            return UnderlyingNetworkProber.ProbeResult(
                available = tunRuComparison.selectedIp != null || tunNonRuComparison.selectedIp != null,
                tunShadowingDetected = false,
                ruTarget = tunRuResult,
                nonRuTarget = tunNonRuResult,
                error = tunRuComparison.selectedError ?: tunNonRuComparison.selectedError,
                timeoutError = null,
                netdSuspected = tunRuComparison.dnsPathMismatch || tunNonRuComparison.dnsPathMismatch,
                android21VpnIsActiveNetwork = activeNetworkIsVpn,
                diagnostics = UnderlyingNetworkProber.buildTunProbeDiagnostics(
                    debugEnabled = debugEnabled,
                    directModeOverride = modeOverride,
                    android21VpnIsActiveNetwork = activeNetworkIsVpn,
                    vpnTransportPresent = false,
                    underlyingTransportPresent = false,
                    tunInterfaceName = tunInterfaceName,
                    vpnComparison = tunRuComparison,
                    directInterfaceName = null,
                    directComparison = null,
                ),
            )
        }

        // underlyingInterfaceName is smart-cast to non-null here because the null case returned
        // above.
        val physicalComparisons = UnderlyingNetworkProber.fetchOsDeviceTargetComparisons(
            interfaceName = underlyingInterfaceName,
            dependencies = dependencies,
            resolverConfig = fallbackResolver,
            debugEnabled = debugEnabled,
            modeOverride = modeOverride,
        )
        val physicalRuComparison = physicalComparisons.ru
        val physicalNonRuComparison = physicalComparisons.nonRu

        val tunRuHttps = tunRuComparison.selectedIp
        val tunNonRuHttps = tunNonRuComparison.selectedIp
        // physIp is the RU address on the physical path and pairs with tunRuHttps, while
        // physNonRuIp pairs with tunNonRuHttps.
        val physIp = physicalRuComparison.selectedIp
        val physNonRuIp = physicalNonRuComparison.selectedIp

        // Example: with a TUN RU address A and a null non-RU address, tunIpAvailable is true. If
        // the physical RU address is B and B differs from A, ipMismatch is true and netdSuspected
        // follows whatever the dnsPathMismatch flags say. A null on either side of a pair never
        // counts as a mismatch.
        val tunIpAvailable = tunRuHttps != null || tunNonRuHttps != null
        // Any physical address at all sets both tunShadowingDetected and
        // underlyingTransportPresent. timeoutError takes the physical RU error before the physical
        // non-RU one.
        val physicalIpAvailable = physIp != null || physNonRuIp != null
        // Both paths resolved an address for the same target, but the addresses differ
        val ipMismatch =
            (tunRuHttps != null && physIp != null && tunRuHttps != physIp) ||
                (tunNonRuHttps != null && physNonRuIp != null && tunNonRuHttps != physNonRuIp)

        // The physical comparisons are copied into the tun results here, so the targets carry the
        // physical IP as ip and the physical comparison as comparison, while selectedIp and error
        // still come from the TUN side.
        return UnderlyingNetworkProber.ProbeResult(
            available = tunIpAvailable,
            tunShadowingDetected = physicalIpAvailable,
            ruTarget = tunRuResult.copy(
                ip = physIp,
                comparison = physicalRuComparison,
            ),
            nonRuTarget = tunNonRuResult.copy(
                ip = physNonRuIp,
                comparison = physicalNonRuComparison,
            ),
            error = tunRuComparison.selectedError ?: tunNonRuComparison.selectedError,
            timeoutError = physicalRuComparison.selectedError ?: physicalNonRuComparison.selectedError,
            netdSuspected = ipMismatch ||
                tunRuComparison.dnsPathMismatch ||
                tunNonRuComparison.dnsPathMismatch ||
                physicalRuComparison.dnsPathMismatch ||
                physicalNonRuComparison.dnsPathMismatch,
            android21VpnIsActiveNetwork = activeNetworkIsVpn,
            diagnostics = UnderlyingNetworkProber.buildTunProbeDiagnostics(
                debugEnabled = debugEnabled,
                directModeOverride = modeOverride,
                android21VpnIsActiveNetwork = activeNetworkIsVpn,
                vpnTransportPresent = false,
                underlyingTransportPresent = physicalIpAvailable,
                tunInterfaceName = tunInterfaceName,
                vpnComparison = tunRuComparison,
                directInterfaceName = underlyingInterfaceName,
                directComparison = physicalRuComparison,
            ),
        )
    }
}
