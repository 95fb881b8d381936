/*
 * Switches for the location check as a whole and each of its sources.
 */
package com.wellelin.rknhardering.customcheck

data class LocationSignalsConfig(
    val enabled: Boolean = true,
    val beaconDb: Boolean = true,
    val cellTowers: Boolean = true,
    val wifiSignals: Boolean = true,
)
