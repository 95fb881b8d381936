/*
 * Runs the STUN probes for one scope, times them and returns the group result paired with a
 * StunScopeTiming. invoke filters the catalog to this scope, reports progress and hands the
 * targets to probeScopeTargetsConcurrently. It then derives the timing counts from the finished
 * group.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.model.CallTransportNetworkPath
import com.wellelin.rknhardering.model.StunProbeGroupResult
import com.wellelin.rknhardering.model.StunScope
import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.network.ResolverBinding
import kotlinx.coroutines.CoroutineScope

internal class CallTransportCheckerProbeStunTargetsDetailedGroupResultsClosure2x1x1x1(
    private val catalog: CallTransportTargetCatalog.Catalog,
    private val onProgress: (suspend (label: String, networkPath: String) -> Unit)?,
    private val scope: StunScope,
    private val resolverConfig: DnsResolverConfig,
    private val binding: ResolverBinding?,
    private val dependencies: CallTransportChecker.Dependencies,
) : suspend (CoroutineScope) -> Pair<StunProbeGroupResult, StunScopeTiming> {
    override suspend fun invoke(coroutineScope: CoroutineScope): Pair<StunProbeGroupResult, StunScopeTiming> {
        // This is captured before progress is reported, so the duration covers the onProgress call
        // as well as the probes.
        val groupStartedAtMs = IndirectCheckPerformanceSupport.monotonicNowMs()
        val scopedTargets = catalog.stunTargets.filter { it.scope == scope }
        // Progress is skipped when onProgress is null and is always labelled with the active
        // network path.
        onProgress?.invoke(
            "STUN ${scope.name}",
            CallTransportChecker.labelForPath(CallTransportNetworkPath.ACTIVE),
        )
        val probes = CallTransportChecker.probeScopeTargetsConcurrently(
            scope,
            scopedTargets,
            resolverConfig,
            binding,
            dependencies,
        )
        val group = StunProbeGroupResult(scope = scope, probes = probes)
        return group to StunScopeTiming(
            scope = scope,
            durationMs = IndirectCheckPerformanceSupport.elapsedSince(groupStartedAtMs),
            targetCount = scopedTargets.size,
            respondedCount = group.respondedCount,
            noResponseCount = group.totalCount - group.respondedCount,
        )
    }
}
