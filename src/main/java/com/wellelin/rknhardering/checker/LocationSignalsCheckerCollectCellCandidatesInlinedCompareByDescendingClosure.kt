/*
 * Sorts cell lookup candidates in descending order of their registered value, so higher values
 * come first.
 */
package com.wellelin.rknhardering.checker

import kotlin.comparisons.compareValues

// Registered cells sort first.
internal class LocationSignalsCheckerCollectCellCandidatesInlinedCompareByDescendingClosure : Comparator<CellLookupCandidate> {
    /**
     * Passing second before first reverses the natural order of compareValues.
     */
    override fun compare(first: CellLookupCandidate, second: CellLookupCandidate): Int =
        compareValues(second.registered, first.registered)
}
