package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.customcheck.LocationSignalsConfig
import com.wellelin.rknhardering.model.CategoryResult
import com.wellelin.rknhardering.network.DnsResolverConfig

/**
 * Wraps LocationSignalsChecker.check as a suspend function value. The network-request switch is
 * the only Boolean and comes directly after the context.
 */
internal class VpnCheckRunnerDependenciesClosure11 :
    suspend (Context, Boolean, DnsResolverConfig, LocationSignalsConfig) -> CategoryResult {
    /**
     * Positional forwarding: the order must track the checker's signature.
     */
    override suspend fun invoke(
        context: Context,
        networkRequestsEnabled: Boolean,
        dnsConfig: DnsResolverConfig,
        locationSignalsConfig: LocationSignalsConfig
    ): CategoryResult = LocationSignalsChecker.check(
        context,
        networkRequestsEnabled,
        dnsConfig,
        locationSignalsConfig
    )
}
