package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.customcheck.RttTriangulationConfig
import com.wellelin.rknhardering.model.CategoryResult
import com.wellelin.rknhardering.model.GeoIpFacts
import com.wellelin.rknhardering.network.DnsResolverConfig

/**
 * Forwards to RttTriangulationChecker.check. The GeoIP facts must be collected before this step
 * runs; without them (GeoIP off or failed) the home country may be unknown.
 */
internal class RttTriangulationStep : suspend (Context, DnsResolverConfig, GeoIpFacts?, RttTriangulationConfig) -> CategoryResult {
    override suspend operator fun invoke(
        context: Context,
        dnsConfig: DnsResolverConfig,
        geoFacts: GeoIpFacts?,
        config: RttTriangulationConfig,
    ): CategoryResult = RttTriangulationChecker.check(
        config = config,
        context = context,
        geoFacts = geoFacts,
        resolverConfig = dnsConfig,
    )
}
