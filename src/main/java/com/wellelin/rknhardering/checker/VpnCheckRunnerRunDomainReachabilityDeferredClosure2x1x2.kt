/*
 * Runs the domain reachability check over the domains listed in CheckSettings. It resolves them
 * with the same resolver configuration as the other checks.
 */
package com.wellelin.rknhardering.checker

import android.content.Context

import com.wellelin.rknhardering.model.DomainReachabilityResult

import kotlinx.coroutines.CoroutineScope

internal class VpnCheckRunnerRunDomainReachabilityDeferredClosure2x1x2(
    private val dependencies: VpnCheckRunner.Dependencies,
    private val context: Context,
    private val settings: CheckSettings,
) : suspend (CoroutineScope) -> DomainReachabilityResult {
    override suspend fun invoke(scope: CoroutineScope): DomainReachabilityResult = dependencies.domainReachabilityCheck(
        context,
        settings.reachabilityDomains,
        settings.resolverConfig,
    )
}
