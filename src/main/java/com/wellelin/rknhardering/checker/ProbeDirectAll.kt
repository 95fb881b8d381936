/*
 * Fans the direct STUN probe out over the given paths, one async leg per path on the caller's
 * scope, and collects every leg's result.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.model.CallTransportLeakResult
import com.wellelin.rknhardering.model.StunProbeGroupResult
import com.wellelin.rknhardering.network.DnsResolverConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun probeDirectAll(
    scope: CoroutineScope,
    paths: List<CallTransportChecker.PathDescriptor>,
    onProgress: (suspend (String, String) -> Unit)?,
    activeStunGroupsProvider: (suspend () -> List<StunProbeGroupResult>?)?,
    catalog: CallTransportTargetCatalog.Catalog,
    dependencies: CallTransportChecker.Dependencies,
    resolverConfig: DnsResolverConfig,
    timeoutMs: Int
): List<CallTransportLeakResult> {
    // awaitAll returns results in the order of paths, not in finish order; an empty path list
    // gives an empty list without starting any work.
    return paths.map { path ->
        scope.async {
            // Every leg shares the same catalog, dependencies, resolver settings and timeout.
            probeDirectLeg(
                onProgress = onProgress,
                path = path,
                activeStunGroupsProvider = activeStunGroupsProvider,
                catalog = catalog,
                dependencies = dependencies,
                resolverConfig = resolverConfig,
                timeoutMs = timeoutMs
            )
        }
    }.awaitAll()
}
