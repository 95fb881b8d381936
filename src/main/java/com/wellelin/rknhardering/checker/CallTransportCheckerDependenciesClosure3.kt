/*
 * Adapts StunBindingClient.probeDualStack to one function type taking a target, resolver config
 * and optional binding, so the checker can call or replace the dual-stack probe.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.network.ResolverBinding
import com.wellelin.rknhardering.probe.StunBindingClient

/**
 * Default dual-stack STUN probe: delegates to [StunBindingClient.probeDualStack].
 */
internal object CallTransportCheckerDependenciesClosure3 : (
    CallTransportTargetCatalog.StunTarget,
    DnsResolverConfig,
    ResolverBinding?,
) -> StunBindingClient.DualStackBindingResult {
    /**
     * Only the target's host and port are passed on, and a null binding is forwarded unchanged.
     */
    override fun invoke(
        target: CallTransportTargetCatalog.StunTarget,
        resolverConfig: DnsResolverConfig,
        binding: ResolverBinding?,
    ): StunBindingClient.DualStackBindingResult =
        StunBindingClient.probeDualStack(target.host, target.port, resolverConfig, binding)
}
