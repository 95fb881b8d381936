/*
 * Fetches the network comparison for the non-RU target's URLs over one network snapshot. The
 * fetcher, resolver configuration, debug flag and mode override are all fixed at construction.
 */
package com.wellelin.rknhardering.probe

import com.wellelin.rknhardering.network.DnsResolverConfig
import kotlinx.coroutines.CoroutineScope

internal class UnderlyingNetworkProberFetchTargetComparisonsNonRuDeferredClosure2x1(
    private val dependencies: UnderlyingNetworkProber.Dependencies,
    private val snapshot: UnderlyingNetworkProber.NetworkSnapshot,
    private val resolverConfig: DnsResolverConfig,
    private val debugEnabled: Boolean,
    private val modeOverride: TunProbeModeOverride,
) : suspend (CoroutineScope) -> PublicIpNetworkComparison {
    /**
     * Calls comparisonFetcher directly in the invoking coroutine without starting a child. Its
     * result or exception goes straight to whoever runs this block.
     */
    override suspend fun invoke(scope: CoroutineScope): PublicIpNetworkComparison =
        dependencies.comparisonFetcher(
            snapshot,
            resolverConfig,
            debugEnabled,
            modeOverride,
            UnderlyingNetworkProber.NON_RU_PROBE_TARGET.urls,
        )
}
