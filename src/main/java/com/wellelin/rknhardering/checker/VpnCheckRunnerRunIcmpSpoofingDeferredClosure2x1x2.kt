/*
 * Runs the ICMP spoofing check as a suspending function of a coroutine scope, passing the stored
 * context with the resolver and ICMP spoofing settings to the injected dependencies.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.model.CategoryResult
import kotlinx.coroutines.CoroutineScope

internal class VpnCheckRunnerRunIcmpSpoofingDeferredClosure2x1x2(
    private val dependencies: VpnCheckRunner.Dependencies,
    private val context: Context,
    private val settings: CheckSettings
) : suspend (CoroutineScope) -> CategoryResult {
    /**
     * The scope is ignored, and settings are read only when this runs, not at construction.
     */
    override suspend fun invoke(scope: CoroutineScope): CategoryResult =
        dependencies.icmpSpoofingCheck(context, settings.resolverConfig, settings.icmpSpoofing)
}
