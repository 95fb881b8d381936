/*
 * Exposes CallTransportChecker.probeProxyAssistedUdpStun as a suspend function value, so the
 * checker receives its proxy-assisted UDP STUN probe as a dependency it can swap.
 */
package com.wellelin.rknhardering.checker

import android.content.Context

import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.probe.ProxyEndpoint
import com.wellelin.rknhardering.probe.StunBindingClient

/**
 * Default proxy-assisted UDP STUN probe: delegates to
 * [CallTransportChecker.probeProxyAssistedUdpStun].
 */
internal class CallTransportCheckerDependenciesClosure7 : suspend (
    Context,
    ProxyEndpoint,
    CallTransportTargetCatalog.StunTarget,
    DnsResolverConfig,
) -> Result<StunBindingClient.BindingResult> {
    /**
     * All four arguments are passed through by name without change, and the Result from
     * probeProxyAssistedUdpStun is returned as is.
     */
    override suspend fun invoke(
        context: Context,
        proxyEndpoint: ProxyEndpoint,
        target: CallTransportTargetCatalog.StunTarget,
        resolverConfig: DnsResolverConfig,
    ): Result<StunBindingClient.BindingResult> = CallTransportChecker.probeProxyAssistedUdpStun(
        context = context,
        proxyEndpoint = proxyEndpoint,
        target = target,
        resolverConfig = resolverConfig,
    )
}
