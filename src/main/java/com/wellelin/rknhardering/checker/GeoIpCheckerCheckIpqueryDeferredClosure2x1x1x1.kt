/*
 * Holds the resolver settings and timeout for one ipquery call, and takes no scope, so a caller
 * can pass it wherever a plain suspend block is expected.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.customcheck.GeoIpConfig
import com.wellelin.rknhardering.network.DnsResolverConfig

/**
 * Single fetch attempt against the ipquery provider.
 */
internal class GeoIpCheckerCheckIpqueryDeferredClosure2x1x1x1(
    private val resolverConfig: DnsResolverConfig,
    private val config: GeoIpConfig,
) : suspend () -> GeoIpChecker.ProviderSnapshot {
    /**
     * Nothing here retries: each invoke makes exactly one fetchIpquery call, and any exception it
     * throws reaches the caller unchanged.
     */
    override suspend fun invoke(): GeoIpChecker.ProviderSnapshot =
        GeoIpChecker.fetchIpquery(
            resolverConfig = resolverConfig,
            connectTimeoutMs = config.timeoutMs,
        )
}
