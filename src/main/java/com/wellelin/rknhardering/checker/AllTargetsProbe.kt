/*
 * Launches one async probeTarget per spec in the receiver scope, all sharing the resolver config
 * and ping settings, and waits for every result.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.network.DnsResolverConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun CoroutineScope.probeAllTargets(
    allSpecs: List<RttTriangulationChecker.TargetSpec>,
    deps: RttTriangulationChecker.Dependencies,
    config: DnsResolverConfig,
    pingCount: Int,
    replyTimeoutSeconds: Int,
): List<RttTriangulationChecker.TargetOutcome> {
    // awaitAll keeps list order, so outcome i matches allSpecs[i].
    return allSpecs
        .map { spec ->
            async { probeTarget(deps, spec, config, pingCount, replyTimeoutSeconds) }
        }
        .awaitAll()
}
