/*
 * Fetches the config's enabled built-in endpoints and custom targets concurrently, then passes all
 * responses to CdnPullingChecker.evaluate.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.customcheck.CdnPullingConfig
import com.wellelin.rknhardering.model.CdnPullingResult
import com.wellelin.rknhardering.network.DnsResolverConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal class CdnPullingCheckerCheckClosure2(
    private val config: CdnPullingConfig,
    private val context: Context,
    private val dependencies: CdnPullingChecker.Dependencies,
    private val effectiveTimeoutMs: Int,
    private val resolverConfig: DnsResolverConfig,
) : suspend (CoroutineScope) -> CdnPullingResult {
    override suspend fun invoke(scope: CoroutineScope): CdnPullingResult = coroutineScope {
        val builtinEndpoints = buildList {
            // With built-in targets disabled the list stays empty, so only custom targets are
            // fetched.
            if (!config.builtinTargetsEnabled) return@buildList
            CdnPullingChecker.ENDPOINTS.forEach { endpoint ->
                if (endpoint.label == "meduza.io" && !config.meduzaEnabled) return@forEach
                if (endpoint.label == "rutracker.org" && !config.rutrackerEnabled) return@forEach
                add(endpoint)
            }
        }

        val builtinResponses = builtinEndpoints.map { endpoint ->
            async {
                // A fetchEndpoint in dependencies, when set, replaces the built-in fetch; a null
                // result from it also falls back to fetchBuiltinEndpoint.
                dependencies.fetchEndpoint?.invoke(context, endpoint, effectiveTimeoutMs, resolverConfig)
                    ?: CdnPullingChecker.fetchBuiltinEndpoint(context, endpoint, effectiveTimeoutMs, resolverConfig)
            }
        }.map { it.await() }

        // Starts after all built-in fetches are awaited, so the two groups run in sequence, each
        // in parallel.
        val customResponses = config.customTargets
            .filter { it.enabled }
            .map { target ->
                async {
                    CdnPullingChecker.fetchCustomEndpoint(context, target, effectiveTimeoutMs, resolverConfig)
                }
            }
            .map { it.await() }

        // Built-in responses come first in the list passed to evaluate.
        CdnPullingChecker.evaluate(context, builtinResponses + customResponses)
    }
}
