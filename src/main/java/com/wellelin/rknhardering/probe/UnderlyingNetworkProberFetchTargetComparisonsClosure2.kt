/*
 * Runs the RU and non-RU target comparisons for one network snapshot as two async children of the
 * caller's scope, then waits for both and pairs them into a TargetComparisons. All five
 * constructor values are handed unchanged to each child block.
 */
package com.wellelin.rknhardering.probe

import com.wellelin.rknhardering.network.DnsResolverConfig

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class UnderlyingNetworkProberFetchTargetComparisonsClosure2(
    private val dependencies: UnderlyingNetworkProber.Dependencies,
    private val snapshot: UnderlyingNetworkProber.NetworkSnapshot,
    private val resolverConfig: DnsResolverConfig,
    private val debugEnabled: Boolean,
    private val modeOverride: TunProbeModeOverride
) : suspend (CoroutineScope) -> TargetComparisons {

    // Both targets are probed concurrently over the same network.
    override suspend fun invoke(scope: CoroutineScope): TargetComparisons {
        // Started without awaiting, so the non-RU probe below launches while this one is still
        // running.
        val ruDeferred = scope.async(
            block = UnderlyingNetworkProberFetchTargetComparisonsRuDeferredClosure2x1(
                dependencies,
                snapshot,
                resolverConfig,
                debugEnabled,
                modeOverride
            )
        )
        val nonRuDeferred = scope.async(
            block = UnderlyingNetworkProberFetchTargetComparisonsNonRuDeferredClosure2x1(
                dependencies,
                snapshot,
                resolverConfig,
                debugEnabled,
                modeOverride
            )
        )
        // Both probes are already running, so waiting on RU first costs nothing. The total wait is
        // about the slower probe, not the sum of both. If either child failed, its await rethrows
        // that failure.
        return TargetComparisons(
            ru = ruDeferred.await(),
            nonRu = nonRuDeferred.await()
        )
    }
}
