/*
 * Runs the location check as a suspending function of a coroutine scope, passing the stored
 * context and three settings values to the injected dependencies.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.model.CategoryResult
import kotlinx.coroutines.CoroutineScope

internal class VpnCheckRunnerRunLocationDeferredClosure2x1x2(
    private val dependencies: VpnCheckRunner.Dependencies,
    private val context: Context,
    private val settings: CheckSettings
) : suspend (CoroutineScope) -> CategoryResult {
    /**
     * The arguments go in by position, so their order has to follow locationCheck's parameters;
     * the scope is unused and the settings are read only when this runs.
     */
    override suspend fun invoke(scope: CoroutineScope): CategoryResult = dependencies.locationCheck(
        context,
        settings.networkRequestsEnabled,
        settings.resolverConfig,
        settings.locationSignals
    )
}
