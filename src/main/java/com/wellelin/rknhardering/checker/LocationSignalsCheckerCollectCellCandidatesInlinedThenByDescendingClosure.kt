/*
 * Orders cell candidates by a wrapped comparator, then puts stronger signal first and treats a
 * missing strength as weakest.
 */
package com.wellelin.rknhardering.checker

import kotlin.comparisons.compareValues

internal class LocationSignalsCheckerCollectCellCandidatesInlinedThenByDescendingClosure(
    private val thenByDescending: Comparator<CellLookupCandidate>,
) : Comparator<CellLookupCandidate> {
    override fun compare(first: CellLookupCandidate, second: CellLookupCandidate): Int {
        val byRegistered = thenByDescending.compare(first, second)
        // Only an exact tie in the wrapped order falls through to signal strength.
        if (byRegistered != 0) return byRegistered
        // Null becomes Int.MIN_VALUE, so unknown strengths sort last; with -70 as first and -90 as
        // second, compareValues(-90, -70) is negative, so -70 comes first.
        return compareValues(second.signalStrength ?: Int.MIN_VALUE, first.signalStrength ?: Int.MIN_VALUE)
    }
}
