/*
 * Immutable value holding cell and Wi-Fi counts plus unsupported cell radio names, compared by
 * value.
 */
package com.wellelin.rknhardering.checker

data class BeaconDbInputDiagnostics(
    val supportedCellCount: Int,
    val unsupportedCellRadios: List<String>,
    val wifiUsedCount: Int,
    val wifiCandidateCount: Int
)
