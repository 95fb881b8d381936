/*
 * Maps a throwable from the RTT check to the runner's RTT fallback CategoryResult.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.model.CategoryResult

internal object RttTriangulationFallback : (Throwable) -> CategoryResult {
    override fun invoke(it: Throwable): CategoryResult = VpnCheckRunner.Fallbacks.rtt(it)
}
