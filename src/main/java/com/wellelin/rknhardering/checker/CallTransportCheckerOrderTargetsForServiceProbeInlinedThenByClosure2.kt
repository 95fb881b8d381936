/*
 * Last tie-break for STUN targets: when the previous comparator ties, hosts compare as plain
 * strings, so "B" sorts before "a" because String ordering is case-sensitive.
 */
package com.wellelin.rknhardering.checker

internal class CallTransportCheckerOrderTargetsForServiceProbeInlinedThenByClosure2(
    private val previous: Comparator<CallTransportTargetCatalog.StunTarget>,
) : Comparator<CallTransportTargetCatalog.StunTarget> {
    override fun compare(o1: CallTransportTargetCatalog.StunTarget, o2: CallTransportTargetCatalog.StunTarget): Int {
        val scopeCompare = previous.compare(o1, o2)
        if (scopeCompare != 0) {
            return scopeCompare
        }
        return compareValues(o1.host, o2.host)
    }
}
