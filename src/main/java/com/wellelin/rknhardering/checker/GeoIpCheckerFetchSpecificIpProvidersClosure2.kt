/*
 * For one IP address, launches an async job in the caller's scope for each provider the config
 * enables, then suspends until all of them finish. The jobs run concurrently and share the same
 * resolver settings, IP and config. Results come back in a fixed order: ipapi.is, iplocate.io,
 * ipquery.io, iplookup.it, ipbot.com, with disabled providers left out.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.customcheck.GeoIpConfig
import com.wellelin.rknhardering.network.DnsResolverConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

// Queries every enabled built-in provider for the given IP in parallel and waits for all results.
internal class GeoIpCheckerFetchSpecificIpProvidersClosure2(
    private val config: GeoIpConfig,
    private val resolverConfig: DnsResolverConfig,
    private val ip: String,
) : suspend (CoroutineScope) -> List<GeoIpChecker.ProviderSnapshot> {

    /**
     * If no provider is enabled, the list stays empty and awaitAll returns an empty list at once.
     * Otherwise awaitAll rethrows the first failure from any job, so one failing provider fails
     * the whole call.
     */
    override suspend fun invoke(scope: CoroutineScope): List<GeoIpChecker.ProviderSnapshot> =
        buildList<Deferred<GeoIpChecker.ProviderSnapshot>> {
            if (GeoIpChecker.isBuiltinEnabled(config, "ipapi.is")) {
                // The first two providers pass a prebuilt closure straight to async. The last
                // three wrap their fetch in fetchWithRetries here.
                add(scope.async(block = GeoIpCheckerFetchSpecificIpProvidersClosure2x1x1(resolverConfig, ip, config)))
            }
            if (GeoIpChecker.isBuiltinEnabled(config, "iplocate.io")) {
                add(scope.async(block = GeoIpCheckerFetchSpecificIpProvidersClosure2x1x2(resolverConfig, ip, config)))
            }
            if (GeoIpChecker.isBuiltinEnabled(config, "ipquery.io")) {
                add(scope.async {
                    GeoIpChecker.fetchWithRetries(
                        block = GeoIpCheckerFetchSpecificIpProvidersClosure2x1x3x1(resolverConfig, ip, config),
                    )
                })
            }
            if (GeoIpChecker.isBuiltinEnabled(config, "iplookup.it")) {
                add(scope.async {
                    GeoIpChecker.fetchWithRetries {
                        GeoIpChecker.fetchIplookup(resolverConfig, ip, config.timeoutMs)
                    }
                })
            }
            if (GeoIpChecker.isBuiltinEnabled(config, "ipbot.com")) {
                add(scope.async {
                    GeoIpChecker.fetchWithRetries {
                        GeoIpChecker.fetchIpbot(resolverConfig, ip, config.timeoutMs)
                    }
                })
            }
        }.awaitAll()
}
