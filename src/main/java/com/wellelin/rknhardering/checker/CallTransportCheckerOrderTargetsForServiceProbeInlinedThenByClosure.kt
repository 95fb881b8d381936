/*
 * Second stage of STUN target ordering: when the previous comparator ties, targets follow the
 * declaration order of their scope enum, earliest constant first.
 */
package com.wellelin.rknhardering.checker

internal class CallTransportCheckerOrderTargetsForServiceProbeInlinedThenByClosure(
    private val previous: Comparator<CallTransportTargetCatalog.StunTarget>,
) : Comparator<CallTransportTargetCatalog.StunTarget> {
    override fun compare(o1: CallTransportTargetCatalog.StunTarget, o2: CallTransportTargetCatalog.StunTarget): Int {
        val priorityCompare = previous.compare(o1, o2)
        if (priorityCompare != 0) {
            return priorityCompare
        }
        return compareValues(o1.scope.ordinal, o2.scope.ordinal)
    }
}
