/*
 * Wraps the RTT triangulation check as a suspend function object taking context, resolver config,
 * geo-IP facts and check config.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.customcheck.RttTriangulationConfig
import com.wellelin.rknhardering.model.CategoryResult
import com.wellelin.rknhardering.model.GeoIpFacts
import com.wellelin.rknhardering.network.DnsResolverConfig

internal class RttTriangulationStep : suspend (Context, DnsResolverConfig, GeoIpFacts, RttTriangulationConfig) -> CategoryResult {
    /**
     * All four arguments reach the checker unchanged, and its category result is returned as is.
     */
    override suspend operator fun invoke(
        context: Context,
        dnsConfig: DnsResolverConfig,
        geoFacts: GeoIpFacts,
        config: RttTriangulationConfig,
    ): CategoryResult = RttTriangulationChecker.check(context, dnsConfig, geoFacts, config)
}
