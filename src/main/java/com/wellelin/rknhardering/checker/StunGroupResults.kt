/*
 * Starts one async STUN probe per StunScope entry inside the caller's coroutine scope, then
 * collects each probe's group result paired with its scope timing.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.model.StunProbeGroupResult
import com.wellelin.rknhardering.model.StunScope
import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.network.ResolverBinding

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

// Probes every STUN scope concurrently and waits for all of them.
internal suspend fun CoroutineScope.stunGroupResults(
    catalog: CallTransportTargetCatalog.Catalog,
    onProgress: (suspend (stage: String, detail: String) -> Unit)?,
    resolverConfig: DnsResolverConfig,
    activeBinding: ResolverBinding?,
    dependencies: CallTransportChecker.Dependencies,
): List<Pair<StunProbeGroupResult, StunScopeTiming>> {
    // The results follow the declaration order of StunScope.entries rather than completion order,
    // because awaitAll returns values in the order of the deferred list; if any probe throws,
    // awaitAll rethrows that failure.
    return StunScope.entries.map { scope ->
        async {
            // The scope passed as targetScope is the only thing that differs between tasks; the
            // catalog, resolver settings and binding are shared.
            CallTransportChecker.probeStunScope(
                catalog = catalog,
                onProgress = onProgress,
                targetScope = scope,
                resolverConfig = resolverConfig,
                activeBinding = activeBinding,
                dependencies = dependencies,
            )
        }
    }.awaitAll()
}
