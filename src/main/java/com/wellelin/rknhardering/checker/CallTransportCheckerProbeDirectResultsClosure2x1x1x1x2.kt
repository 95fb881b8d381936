/*
 * Per-target STUN step: it probes the target through dependencies.stunDualStackProbe, then reduces
 * the dual-stack outcome to a single Result.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.probe.StunBindingClient

internal class CallTransportCheckerProbeDirectResultsClosure2x1x1x1x2(
    private val dependencies: CallTransportChecker.Dependencies,
    private val resolverConfig: DnsResolverConfig,
    private val path: CallTransportChecker.PathDescriptor,
) : suspend (CallTransportTargetCatalog.StunTarget) -> Result<StunBindingClient.BindingResult> {
    override suspend fun invoke(
        target: CallTransportTargetCatalog.StunTarget,
    ): Result<StunBindingClient.BindingResult> {
        // primaryBinding(path) is computed inside invoke, so it runs again for every target, not
        // once when the closure is built.
        val dualStack = dependencies.stunDualStackProbe(
            target,
            resolverConfig,
            CallTransportChecker.primaryBinding(path),
        )
        // CallTransportChecker.preferSuccessfulBinding decides which dual-stack result is
        // returned.
        return CallTransportChecker.preferSuccessfulBinding(dualStack)
    }
}
