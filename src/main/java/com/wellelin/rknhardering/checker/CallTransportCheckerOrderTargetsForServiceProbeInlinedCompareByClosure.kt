/*
 * First stage of STUN target ordering: hosts with lower numbers in the priority map come earlier.
 */
package com.wellelin.rknhardering.checker

// Hosts without a known priority sort last.
internal class CallTransportCheckerOrderTargetsForServiceProbeInlinedCompareByClosure(
    private val priorityByHost: Map<String, Int>,
) : Comparator<CallTransportTargetCatalog.StunTarget> {
    override fun compare(o1: CallTransportTargetCatalog.StunTarget, o2: CallTransportTargetCatalog.StunTarget): Int {
        // A missing host gets Int.MAX_VALUE, so it ties with other unlisted hosts and ranks after
        // every mapped one.
        val left = priorityByHost[o1.host] ?: Int.MAX_VALUE
        val right = priorityByHost[o2.host] ?: Int.MAX_VALUE
        return compareValues(left, right)
    }
}
