/*
 * Runs as a suspend function of a CoroutineScope, so each provider's fetch becomes an async child
 * of the caller's scope and all snapshots come back as one list.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.customcheck.CustomGeoIpProvider
import com.wellelin.rknhardering.customcheck.GeoIpConfig
import com.wellelin.rknhardering.network.DnsResolverConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

// Queries every enabled custom provider in parallel, each with retries.
internal class GeoIpCheckerFetchCustomProvidersClosure2(
    private val enabled: List<CustomGeoIpProvider>,
    private val resolverConfig: DnsResolverConfig,
    private val ip: String,
    private val config: GeoIpConfig
) : suspend (CoroutineScope) -> List<GeoIpChecker.ProviderSnapshot> {

    override suspend fun invoke(scope: CoroutineScope): List<GeoIpChecker.ProviderSnapshot> {
        // Results keep the order of enabled; an empty list gives an empty result, and awaitAll
        // throws if any child fails.
        return enabled.map { provider ->
            scope.async {
                GeoIpChecker.fetchWithRetries {
                    GeoIpChecker.fetchCustomProvider(resolverConfig, ip, provider, config.timeoutMs)
                }
            }
        }.awaitAll()
    }
}
