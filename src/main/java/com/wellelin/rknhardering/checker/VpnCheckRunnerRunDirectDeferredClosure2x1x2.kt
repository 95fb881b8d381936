/*
 * Runs the direct-signs check and gives it three inputs: the TUN probe result, whether a TUN
 * interface is present, and the direct-signs settings.
 */
package com.wellelin.rknhardering.checker

import android.content.Context

import com.wellelin.rknhardering.model.CategoryResult
import com.wellelin.rknhardering.probe.UnderlyingNetworkProber

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

internal class VpnCheckRunnerRunDirectDeferredClosure2x1x2(
    private val dependencies: VpnCheckRunner.Dependencies,
    private val context: Context,
    private val tunActiveProbeDeferred: Deferred<UnderlyingNetworkProber.ProbeResult?>?,
    private val tunInterfaceInfo: TunInterfaceInfo,
    private val settings: CheckSettings,
) : suspend (CoroutineScope) -> CategoryResult {
    /**
     * Awaiting here suspends this task until the shared probe finishes. If the Deferred is null,
     * or the probe yields null, null is passed on.
     */
    override suspend fun invoke(scope: CoroutineScope): CategoryResult = dependencies.directCheck(
        context,
        tunActiveProbeDeferred?.await(),
        tunInterfaceInfo.tunInterfacePresent,
        settings.directSigns,
    )
}
