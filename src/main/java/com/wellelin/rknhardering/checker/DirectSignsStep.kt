package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.customcheck.DirectSignsConfig
import com.wellelin.rknhardering.model.CategoryResult
import com.wellelin.rknhardering.probe.UnderlyingNetworkProber

/**
 * Takes a finished UnderlyingNetworkProber.ProbeResult, or null when the probe did not run, so it
 * can only run after the underlying probe has returned.
 */
internal class DirectSignsStep :
    suspend (Context, UnderlyingNetworkProber.ProbeResult?, Boolean, DirectSignsConfig) -> CategoryResult {
    override suspend operator fun invoke(
        context: Context,
        probeResult: UnderlyingNetworkProber.ProbeResult?,
        tunInterfacePresent: Boolean,
        config: DirectSignsConfig,
    ): CategoryResult = DirectSignsChecker.check(context, probeResult, tunInterfacePresent, config)
}
