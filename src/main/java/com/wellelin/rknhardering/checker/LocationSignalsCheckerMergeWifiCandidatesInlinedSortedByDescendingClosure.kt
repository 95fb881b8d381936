/*
 * Sorts Wi-Fi candidates strongest signal first: the compareValues arguments are swapped, and a
 * null strength counts as Int.MIN_VALUE, so it sorts last.
 */
package com.wellelin.rknhardering.checker

import kotlin.comparisons.compareValues

class LocationSignalsCheckerMergeWifiCandidatesInlinedSortedByDescendingClosure : Comparator<WifiLookupCandidate> {
    override fun compare(first: WifiLookupCandidate, second: WifiLookupCandidate): Int =
        compareValues(second.signalStrength ?: Int.MIN_VALUE, first.signalStrength ?: Int.MIN_VALUE)
}
