/*
 * Counterpart of the non-RU block: it fetches the snapshot-based comparison for the RU target's
 * URL list, with every other input captured when the block is built.
 */
package com.wellelin.rknhardering.probe

import com.wellelin.rknhardering.network.DnsResolverConfig
import kotlinx.coroutines.CoroutineScope

internal class UnderlyingNetworkProberFetchTargetComparisonsRuDeferredClosure2x1(
    private val dependencies: UnderlyingNetworkProber.Dependencies,
    private val snapshot: UnderlyingNetworkProber.NetworkSnapshot,
    private val resolverConfig: DnsResolverConfig,
    private val debugEnabled: Boolean,
    private val modeOverride: TunProbeModeOverride,
) : suspend (CoroutineScope) -> PublicIpNetworkComparison {
    /**
     * The only difference from the non-RU block is RU_PROBE_TARGET.urls as the fifth argument. The
     * fetcher's result is returned unchanged.
     */
    override suspend fun invoke(scope: CoroutineScope): PublicIpNetworkComparison =
        dependencies.comparisonFetcher(
            snapshot,
            resolverConfig,
            debugEnabled,
            modeOverride,
            UnderlyingNetworkProber.RU_PROBE_TARGET.urls,
        )
}
