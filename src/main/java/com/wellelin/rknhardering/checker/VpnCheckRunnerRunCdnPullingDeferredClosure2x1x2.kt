/*
 * Runs the CDN pulling check with the shared resolver and a copy of the CDN pulling settings in
 * which the check is switched on.
 */
package com.wellelin.rknhardering.checker

import android.content.Context

import com.wellelin.rknhardering.model.CdnPullingResult

import kotlinx.coroutines.CoroutineScope

internal class VpnCheckRunnerRunCdnPullingDeferredClosure2x1x2(
    private val settings: CheckSettings,
    private val dependencies: VpnCheckRunner.Dependencies,
    private val context: Context,
) : suspend (CoroutineScope) -> CdnPullingResult {
    override suspend fun invoke(scope: CoroutineScope): CdnPullingResult {
        // Always enabled here; the Meduza target follows its own setting.
        val config = settings.cdnPulling.copy(
            enabled = true,
            meduzaEnabled = settings.cdnPullingMeduzaEnabled,
        )
        // Because copy builds a new object, settings.cdnPulling keeps its stored flags for any
        // other code that reads CheckSettings.
        return dependencies.cdnPullingCheck(
            context,
            settings.resolverConfig,
            config,
        )
    }
}
