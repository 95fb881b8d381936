/*
 * Given one interface name, resolver configuration, debug flag and mode override, this class
 * fetches two device-bound comparisons, one using the RU target's URL list and one using the
 * non-RU list, and pairs them into TargetComparisons. Both calls go through
 * dependencies.osDeviceComparisonFetcher, so replacing that dependency changes how both halves are
 * fetched.
 */
package com.wellelin.rknhardering.probe

import com.wellelin.rknhardering.network.DnsResolverConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

// Runs the RU and non-RU device-bound probes concurrently.
internal class UnderlyingNetworkProberFetchOsDeviceTargetComparisonsClosure2(
    private val dependencies: UnderlyingNetworkProber.Dependencies,
    private val interfaceName: String,
    private val resolverConfig: DnsResolverConfig,
    private val debugEnabled: Boolean,
    private val modeOverride: TunProbeModeOverride,
) : suspend (CoroutineScope) -> TargetComparisons {
    override suspend fun invoke(scope: CoroutineScope): TargetComparisons {
        // Both async blocks are started before either await, so the two fetches can overlap
        // instead of running one after the other.
        val ruDeferred = scope.async {
            dependencies.osDeviceComparisonFetcher(
                interfaceName,
                resolverConfig,
                debugEnabled,
                modeOverride,
                UnderlyingNetworkProber.RU_PROBE_TARGET.urls,
            )
        }
        val nonRuDeferred = scope.async {
            dependencies.osDeviceComparisonFetcher(
                interfaceName,
                resolverConfig,
                debugEnabled,
                modeOverride,
                UnderlyingNetworkProber.NON_RU_PROBE_TARGET.urls,
            )
        }
        // Awaiting RU first only fixes the order in which results are collected. An exception from
        // either child is rethrown by its await, and in a scope that is not supervised it also
        // cancels the sibling.
        return TargetComparisons(
            ruDeferred.await(),
            nonRuDeferred.await(),
        )
    }
}
