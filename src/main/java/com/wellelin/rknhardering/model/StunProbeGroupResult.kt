/*
 * The STUN probes of one scope, counted as responded out of the total.
 */
package com.wellelin.rknhardering.model

data class StunProbeGroupResult(
    val scope: StunScope,
    val probes: List<StunProbeResult>,
) {
    val respondedCount: Int
        get() = probes.count { it.responded }

    val totalCount: Int
        get() = probes.size
}
