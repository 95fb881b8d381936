/*
 * Wraps one call to the injected proxy probe for a single endpoint as a suspend function of a
 * coroutine scope, so it can run as a deferred task that yields an outcome or null.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.probe.ProxyEndpoint
import kotlinx.coroutines.CoroutineScope

internal class CallTransportCheckerProbeProxyAssistedTelegramProxyOutcomeDeferredClosure2x1(
    private val dependencies: CallTransportChecker.Dependencies,
    private val proxyEndpoint: ProxyEndpoint,
) : suspend (CoroutineScope) -> CallTransportChecker.ProxyProbeOutcome? {

    override suspend fun invoke(scope: CoroutineScope): CallTransportChecker.ProxyProbeOutcome? {
        val result = runCatching {
            dependencies.proxyProbe(proxyEndpoint)
        }
        // Any failure other than a scan cancellation yields no outcome.
        result.exceptionOrNull()?.let { error ->
            if (error is Exception) {
                ScanExecutionContext.currentOrDefault().throwIfCancelled(error)
            }
        }
        // Null covers both a failed probe and a probe that itself returned null.
        return result.getOrNull()
    }
}
