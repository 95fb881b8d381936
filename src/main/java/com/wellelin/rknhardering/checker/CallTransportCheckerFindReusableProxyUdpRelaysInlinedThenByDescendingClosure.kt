/*
 * Wraps a previous listener comparator and, only when it ties, puts the higher port first, because
 * o2.port is compared against o1.port.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.probe.LocalSocketListener

internal class CallTransportCheckerFindReusableProxyUdpRelaysInlinedThenByDescendingClosure(
    private val previous: Comparator<LocalSocketListener>,
) : Comparator<LocalSocketListener> {
    override fun compare(o1: LocalSocketListener, o2: LocalSocketListener): Int {
        val basePreference = previous.compare(o1, o2)
        if (basePreference != 0) return basePreference
        return compareValues(o2.port, o1.port)
    }
}
