/*
 * Orders Wi-Fi candidates by signal strength ascending, weakest first. A null strength counts as
 * Int.MIN_VALUE, so candidates without a reading come first.
 */
package com.wellelin.rknhardering.checker

import kotlin.comparisons.compareValues

class LocationSignalsCheckerMergeWifiCandidatesLambdaInlinedCompareByClosure47x1 : Comparator<WifiLookupCandidate> {
    override fun compare(first: WifiLookupCandidate, second: WifiLookupCandidate): Int =
        compareValues(first.signalStrength ?: Int.MIN_VALUE, second.signalStrength ?: Int.MIN_VALUE)
}
