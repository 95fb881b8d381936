/*
 * Wraps the direct-signs check as a suspend function object whose input includes the underlying
 * network probe result.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.customcheck.DirectSignsConfig
import com.wellelin.rknhardering.model.CategoryResult
import com.wellelin.rknhardering.probe.UnderlyingNetworkProber

internal class DirectSignsStep :
    suspend (Context, UnderlyingNetworkProber.ProbeResult, Boolean, DirectSignsConfig) -> CategoryResult {
    /**
     * The probe result, the IP API switch and the config reach the checker unchanged, and its
     * category result is returned as is.
     */
    override suspend operator fun invoke(
        context: Context,
        probeResult: UnderlyingNetworkProber.ProbeResult,
        ipApiEnabled: Boolean,
        config: DirectSignsConfig,
    ): CategoryResult = DirectSignsChecker.check(context, probeResult, ipApiEnabled, config)
}
