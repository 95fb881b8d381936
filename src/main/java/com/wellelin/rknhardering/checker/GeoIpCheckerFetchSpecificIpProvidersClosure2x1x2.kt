/*
 * Suspend function object that fetches one snapshot for ip via fetchIplocate inside
 * fetchWithRetries, using the given resolver config and config.timeoutMs.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.customcheck.GeoIpConfig
import com.wellelin.rknhardering.network.DnsResolverConfig
import kotlinx.coroutines.CoroutineScope

internal class GeoIpCheckerFetchSpecificIpProvidersClosure2x1x2(
    private val resolverConfig: DnsResolverConfig,
    private val ip: String,
    private val config: GeoIpConfig
) : suspend (CoroutineScope) -> GeoIpChecker.ProviderSnapshot {

    /**
     * The scope parameter is unused; it is there only to match the suspend (CoroutineScope)
     * function type.
     */
    override suspend fun invoke(scope: CoroutineScope): GeoIpChecker.ProviderSnapshot {
        return GeoIpChecker.fetchWithRetries { GeoIpChecker.fetchIplocate(resolverConfig, ip, config.timeoutMs) }
    }
}
