/*
 * Resolves the RU and non-RU probe targets over the TUN interface and, when an underlying
 * interface name is known, again over that interface, then merges both passes into one
 * ProbeResult. Each instance is invoked as a suspend function. The two passes run one after the
 * other through fetchOsDeviceTargetComparisons, with the same resolver, debug flag and mode
 * override. When there is no underlying name, the result is built from the TUN pass alone.
 * Otherwise the addresses are compared per target, and any difference or reported DNS path
 * mismatch sets dnsPathMismatch.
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

    override suspend fun invoke(scope: CoroutineScope): UnderlyingNetworkProber.ProbeResult {
        // SYSTEM mode is swapped for the prober's fallback resolver config before either pass
        // runs. Any other mode is passed through unchanged, so both passes always use the same
        // resolver.
        val fallbackResolver = if (resolverConfig.mode == DnsResolverMode.SYSTEM) {
            UnderlyingNetworkProber.FALLBACK_RESOLVER_CONFIG
        } else {
            resolverConfig
        }

        // The TUN pass runs first and on every call, and its comparisons feed both the early and
        // the full result.
        val tunComparisons = UnderlyingNetworkProber.fetchOsDeviceTargetComparisons(
            interfaceName = tunInterfaceName,
            dependencies = dependencies,
            resolverConfig = fallbackResolver,
            debugEnabled = debugEnabled,
            modeOverride = modeOverride,
        )
        val tunRuComparison = tunComparisons.ru
        val tunNonRuComparison = tunComparisons.nonRu
        // Each per-target record takes its ip and error from the comparison's selected values, and
        // either may be null when resolution failed.
        val tunRuResult = PerTargetProbe(
            target = UnderlyingNetworkProber.RU_PROBE_TARGET.displayHost,
            group = TargetGroup.RU,
            ip = tunRuComparison.selectedIp,
            ipComparison = tunRuComparison,
            error = tunRuComparison.selectedError,
        )
        val tunNonRuResult = PerTargetProbe(
            target = UnderlyingNetworkProber.NON_RU_PROBE_TARGET.displayHost,
            group = TargetGroup.NON_RU,
            ip = tunNonRuComparison.selectedIp,
            ipComparison = tunNonRuComparison,
            error = tunNonRuComparison.selectedError,
        )

        // Without an underlying interface there is nothing to compare against, so
        // physicalIpAvailable is false and physicalError is left unset. An error from the RU
        // target wins over one from the non-RU target.
        if (underlyingInterfaceName == null) {
            return UnderlyingNetworkProber.ProbeResult(
                tunIpAvailable = tunRuComparison.selectedIp != null || tunNonRuComparison.selectedIp != null,
                physicalIpAvailable = false,
                tunRuResult = tunRuResult,
                tunNonRuResult = tunNonRuResult,
                tunError = tunRuComparison.selectedError ?: tunNonRuComparison.selectedError,
                dnsPathMismatch = tunRuComparison.dnsPathMismatch || tunNonRuComparison.dnsPathMismatch,
                physicalInterfaceIsVpn = activeNetworkIsVpn,
                diagnostics = UnderlyingNetworkProber.buildTunProbeDiagnostics(
                    debugEnabled = debugEnabled,
                    modeOverride = modeOverride,
                    activeNetworkIsVpn = activeNetworkIsVpn,
                    underlyingNetworkAvailable = false,
                    physicalIpAvailable = false,
                    tunInterfaceName = tunInterfaceName,
                    tunRuComparison = tunRuComparison,
                    underlyingInterfaceName = null,
                    physicalRuComparison = null,
                ),
            )
        }

        // The physical pass runs only after the TUN pass has finished, using the same resolver, so
        // that differences between the two reflect the interface rather than the resolver.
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
        val physIp = physicalRuComparison.selectedIp
        val physNonRuIp = physicalNonRuComparison.selectedIp

        val tunIpAvailable = tunRuHttps != null || tunNonRuHttps != null
        val physicalIpAvailable = physIp != null || physNonRuIp != null
        // Both paths resolved an address for the same target, but the addresses differ
        val ipMismatch =
            (tunRuHttps != null && physIp != null && tunRuHttps != physIp) ||
                (tunNonRuHttps != null && physNonRuIp != null && tunNonRuHttps != physNonRuIp)

        // The returned per-target records keep target, group, ip and error from the TUN pass, but
        // httpsResult and ipComparison are replaced with the physical pass's address and
        // comparison. dnsPathMismatch is true if the addresses differ or if any of the four
        // comparisons flagged a mismatch. The diagnostics receive only the RU comparisons of each
        // pass.
        return UnderlyingNetworkProber.ProbeResult(
            tunIpAvailable = tunIpAvailable,
            physicalIpAvailable = physicalIpAvailable,
            tunRuResult = tunRuResult.copy(
                httpsResult = physIp,
                ipComparison = physicalRuComparison,
            ),
            tunNonRuResult = tunNonRuResult.copy(
                httpsResult = physNonRuIp,
                ipComparison = physicalNonRuComparison,
            ),
            tunError = tunRuComparison.selectedError ?: tunNonRuComparison.selectedError,
            physicalError = physicalRuComparison.selectedError ?: physicalNonRuComparison.selectedError,
            dnsPathMismatch = ipMismatch ||
                tunRuComparison.dnsPathMismatch ||
                tunNonRuComparison.dnsPathMismatch ||
                physicalRuComparison.dnsPathMismatch ||
                physicalNonRuComparison.dnsPathMismatch,
            physicalInterfaceIsVpn = activeNetworkIsVpn,
            diagnostics = UnderlyingNetworkProber.buildTunProbeDiagnostics(
                debugEnabled = debugEnabled,
                modeOverride = modeOverride,
                activeNetworkIsVpn = activeNetworkIsVpn,
                underlyingNetworkAvailable = false,
                physicalIpAvailable = physicalIpAvailable,
                tunInterfaceName = tunInterfaceName,
                tunRuComparison = tunRuComparison,
                underlyingInterfaceName = underlyingInterfaceName,
                physicalRuComparison = physicalRuComparison,
            ),
        )
    }
}
