/*
 * Wraps a comparator and breaks its ties by frequency, ascending.
 */
package com.wellelin.rknhardering.checker

import kotlin.comparisons.compareValues

class LocationSignalsCheckerMergeWifiCandidatesLambdaInlinedThenByClosure47x1(
    private val thenBy: Comparator<WifiLookupCandidate>,
) : Comparator<WifiLookupCandidate> {
    override fun compare(first: WifiLookupCandidate, second: WifiLookupCandidate): Int {
        val bySignal = thenBy.compare(first, second)
        if (bySignal != 0) return bySignal
        // A null frequency counts as 0, so when signals tie, null sorts before 2412.
        return compareValues(first.frequency ?: 0, second.frequency ?: 0)
    }
}
