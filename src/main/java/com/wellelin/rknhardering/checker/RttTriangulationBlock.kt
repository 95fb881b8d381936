/*
 * Runs the RTT triangulation check as a suspend block. It feeds the check GeoIP facts, resolver
 * config and RTT settings from CheckSettings.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.model.CategoryResult

internal class RttTriangulationBlock(
    private val geoIpDeferred: kotlinx.coroutines.Deferred<CategoryResult>?,
    private val dependencies: VpnCheckRunner.Dependencies,
    private val context: Context,
    private val settings: CheckSettings
) : suspend (kotlinx.coroutines.CoroutineScope) -> CategoryResult {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope): CategoryResult {
        // Suspends until the GeoIP job finishes. A null deferred or a result without geoFacts
        // passes null to the check.
        val geoFacts = geoIpDeferred?.await()?.geoFacts
        return dependencies.rttTriangulationCheck(
            context,
            settings.resolverConfig,
            geoFacts,
            settings.rttTriangulation
        )
    }
}
