/*
 * No-argument suspend function object that makes one fetchIpquery call for ip with the resolver
 * config and config.timeoutMs, adding no retries itself.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.customcheck.GeoIpConfig
import com.wellelin.rknhardering.network.DnsResolverConfig

internal class GeoIpCheckerFetchSpecificIpProvidersClosure2x1x3x1(
    private val resolverConfig: DnsResolverConfig,
    private val ip: String,
    private val config: GeoIpConfig
) : suspend () -> GeoIpChecker.ProviderSnapshot {

    override suspend fun invoke(): GeoIpChecker.ProviderSnapshot {
        // Errors from fetchIpquery propagate unchanged.
        return GeoIpChecker.fetchIpquery(resolverConfig, ip, config.timeoutMs)
    }
}
