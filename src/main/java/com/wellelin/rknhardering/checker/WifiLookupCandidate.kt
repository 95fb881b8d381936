package com.wellelin.rknhardering.checker

/**
 * One Wi-Fi access point as location lookup input. Public, as the public comparators of the merge
 * take it; strength and frequency are null when the scan did not report them.
 */
data class WifiLookupCandidate(
    val bssid: String,
    val signalStrength: Int?,
    val frequency: Int?,
)
