package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.probe.TunProbeModeOverride
import com.wellelin.rknhardering.probe.UnderlyingNetworkProber

/**
 * Two Booleans and two Strings share this signature, so a swapped argument still compiles. Callers
 * must keep the order: debugEnabled, tunProbeModeOverride, tunInterfacePresent, tunInterfaceName,
 * underlyingInterfaceName.
 */
internal class UnderlyingProbeStep :
    suspend (Context, DnsResolverConfig, Boolean, TunProbeModeOverride, Boolean, String?, String?) -> UnderlyingNetworkProber.ProbeResult {
    override suspend operator fun invoke(
        context: Context,
        dnsConfig: DnsResolverConfig,
        debugEnabled: Boolean,
        tunProbeModeOverride: TunProbeModeOverride,
        tunInterfacePresent: Boolean,
        tunInterfaceName: String?,
        underlyingInterfaceName: String?,
    ): UnderlyingNetworkProber.ProbeResult = UnderlyingNetworkProber.probe(
        context,
        dnsConfig,
        debugEnabled,
        tunProbeModeOverride,
        tunInterfacePresent,
        tunInterfaceName,
        underlyingInterfaceName,
    )
}
