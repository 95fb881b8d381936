/*
 * Builds the Location category result as a suspending function value. When the config is disabled
 * it returns at once with false and an empty list. Otherwise it collects a snapshot through
 * LocationSignalsChecker and passes it to evaluate, so collection always runs before evaluation.
 */
package com.wellelin.rknhardering.checker

import android.content.Context

import com.wellelin.rknhardering.customcheck.LocationSignalsConfig
import com.wellelin.rknhardering.model.CategoryResult
import com.wellelin.rknhardering.network.DnsResolverConfig

import kotlinx.coroutines.CoroutineScope

internal class LocationSignalsCheckerCheckClosure2(
    private val config: LocationSignalsConfig,
    private val context: Context,
    private val networkRequestsEnabled: Boolean,
    private val resolverConfig: DnsResolverConfig,
) : suspend (CoroutineScope) -> CategoryResult {
    override suspend fun invoke(scope: CoroutineScope): CategoryResult {
        if (!config.enabled) {
            // No snapshot is collected on this path, so no system or network queries run.
            return CategoryResult("Location", false, emptyList())
        }

        // The network flag, resolver config and location config are passed through unchanged.
        val snapshot = LocationSignalsChecker.collectSnapshot(
            context,
            networkRequestsEnabled,
            resolverConfig,
            config,
        )
        return LocationSignalsChecker.evaluate(snapshot)
    }
}
