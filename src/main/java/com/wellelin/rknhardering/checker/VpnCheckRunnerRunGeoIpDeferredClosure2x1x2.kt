/*
 * Runs the GeoIP check as a suspending function of a coroutine scope, handing the stored context
 * plus the resolver and GeoIP settings to the injected dependencies.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.model.CategoryResult
import kotlinx.coroutines.CoroutineScope

internal class VpnCheckRunnerRunGeoIpDeferredClosure2x1x2(
    private val dependencies: VpnCheckRunner.Dependencies,
    private val context: Context,
    private val settings: CheckSettings
) : suspend (CoroutineScope) -> CategoryResult {
    /**
     * The scope argument is unused, and the settings fields are read at call time, not when the
     * object is built.
     */
    override suspend fun invoke(scope: CoroutineScope): CategoryResult =
        dependencies.geoIpCheck(context, settings.resolverConfig, settings.geoIp)
}
