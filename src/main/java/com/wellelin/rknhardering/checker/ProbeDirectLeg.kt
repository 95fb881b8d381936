/*
 * Probes one network path for Telegram. It reports progress, then on the active path tries to
 * reuse an earlier STUN sweep, and otherwise runs fresh STUN probes against the catalog targets.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.model.CallTransportLeakResult
import com.wellelin.rknhardering.model.CallTransportNetworkPath
import com.wellelin.rknhardering.model.StunProbeGroupResult
import com.wellelin.rknhardering.network.DnsResolverConfig

internal suspend fun probeDirectLeg(
    onProgress: (suspend (String, String) -> Unit)?,
    path: CallTransportChecker.PathDescriptor,
    activeStunGroupsProvider: (suspend () -> List<StunProbeGroupResult>?)?,
    catalog: CallTransportTargetCatalog.Catalog,
    dependencies: CallTransportChecker.Dependencies,
    resolverConfig: DnsResolverConfig,
    timeoutMs: Int
): CallTransportLeakResult {
    // Progress is sent before any network work starts.
    onProgress?.invoke("Telegram", CallTransportChecker.labelForPath(path.path))
    // On the active path an earlier STUN sweep can be reused instead of probing again.
    val reusedSweepResult = if (
        path.path == CallTransportNetworkPath.ACTIVE &&
        activeStunGroupsProvider != null
    ) {
        // A null from the provider, or a null built result, leaves reusedSweepResult null and so
        // falls through to a fresh probe.
        activeStunGroupsProvider()?.let { groups ->
            CallTransportChecker.buildDirectResultFromSweep(
                catalog.stunTargets,
                path,
                groups,
                {
                    // Passed as a lambda, so the public IP is fetched only if the sweep builder
                    // invokes it.
                    dependencies.publicIpFetcher(path, resolverConfig, timeoutMs)
                }
            )
        }
    } else {
        // Non-active paths always probe afresh.
        null
    }
    return reusedSweepResult ?: CallTransportChecker.probeStunServiceTargets(
        catalog.stunTargets,
        path,
        CallTransportCheckerProbeDirectResultsClosure2x1x1x1x1(dependencies, path, resolverConfig, timeoutMs),
        CallTransportCheckerProbeDirectResultsClosure2x1x1x1x2(dependencies, resolverConfig, path)
    )
}
