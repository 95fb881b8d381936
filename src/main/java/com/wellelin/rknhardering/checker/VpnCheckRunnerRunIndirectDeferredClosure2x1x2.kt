/*
 * Runs the indirect-signs check as a suspending function of a coroutine scope, feeding the
 * injected dependencies the stored context and six values taken from the settings.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.model.CategoryResult
import kotlinx.coroutines.CoroutineScope

internal class VpnCheckRunnerRunIndirectDeferredClosure2x1x2(
    private val dependencies: VpnCheckRunner.Dependencies,
    private val context: Context,
    private val settings: CheckSettings
) : suspend (CoroutineScope) -> CategoryResult {
    /**
     * The arguments are positional, so their order must match indirectCheck's parameter list; the
     * scope is unused and the settings are read only when this runs.
     */
    override suspend fun invoke(scope: CoroutineScope): CategoryResult = dependencies.indirectCheck(
        context,
        settings.networkRequestsEnabled,
        settings.callTransportProbeEnabled,
        settings.resolverConfig,
        settings.indirectSigns,
        settings.callTransport
    )
}
