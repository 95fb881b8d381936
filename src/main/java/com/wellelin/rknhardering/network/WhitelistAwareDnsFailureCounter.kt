package com.wellelin.rknhardering.network

import java.util.concurrent.atomic.AtomicInteger

/**
 * DNS failures counted over one scan, for the operator whitelist probe: under a whitelist most
 * names fail to resolve. The runner resets it when a scan starts, so an earlier scan's failures do
 * not carry over. Nothing counts into it yet: the probe judges by which sites it reaches.
 */
object WhitelistAwareDnsFailureCounter {
    private val failures = AtomicInteger()

    fun reset() {
        failures.set(0)
    }
}
