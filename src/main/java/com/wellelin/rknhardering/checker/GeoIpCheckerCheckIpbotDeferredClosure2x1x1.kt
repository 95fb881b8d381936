/*
 * Wraps one ipbot lookup as a suspend function object, so a caller can run it with a coroutine
 * scope and get back that provider's snapshot.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.customcheck.GeoIpConfig
import com.wellelin.rknhardering.network.DnsResolverConfig
import kotlinx.coroutines.CoroutineScope

/**
 * Async body for the ipbot provider: runs [GeoIpChecker.fetchIpbot] through
 * [GeoIpChecker.fetchWithRetries] with its default retry settings.
 */
internal class GeoIpCheckerCheckIpbotDeferredClosure2x1x1(
    private val resolverConfig: DnsResolverConfig,
    private val config: GeoIpConfig,
) : suspend (CoroutineScope) -> GeoIpChecker.ProviderSnapshot {
    override suspend fun invoke(scope: CoroutineScope): GeoIpChecker.ProviderSnapshot =
        GeoIpChecker.fetchWithRetries {
            // The block is built once, so any repeat attempt by fetchWithRetries uses the same
            // resolver settings and the configured timeoutMs as its connect timeout.
            GeoIpChecker.fetchIpbot(
                resolverConfig = resolverConfig,
                connectTimeoutMs = config.timeoutMs,
            )
        }
}
