/*
 * Converts a throwable into a probe result by delegating to VpnCheckRunner.Fallbacks.probe, adding
 * no handling of its own.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.probe.UnderlyingNetworkProber

internal object TunActiveProbeFallback : (Throwable) -> UnderlyingNetworkProber.ProbeResult {
    override fun invoke(it: Throwable): UnderlyingNetworkProber.ProbeResult = VpnCheckRunner.Fallbacks.probe(it)
}
