/*
 * Adapts GeoIpChecker.check to a suspend function value that takes context, DNS resolver settings
 * and GeoIP settings, so callers can hold the GeoIP check and call it as a plain function.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.customcheck.GeoIpConfig
import com.wellelin.rknhardering.model.CategoryResult
import com.wellelin.rknhardering.network.DnsResolverConfig

internal class VpnCheckRunnerDependenciesClosure :
    suspend (Context, DnsResolverConfig, GeoIpConfig) -> CategoryResult {
    override suspend fun invoke(
        context: Context,
        dnsConfig: DnsResolverConfig,
        geoIpConfig: GeoIpConfig
    ): CategoryResult = GeoIpChecker.check(context, dnsConfig, geoIpConfig)
}
