/*
 * Adapts reverse geocoding to a (lat, lon) -> String function by closing over a Context and
 * forwarding both coordinates to LocationSignalsChecker.reverseGeocodeCountry.
 */
package com.wellelin.rknhardering.checker

import android.content.Context

internal class LocationSignalsCheckerCollectSnapshotBeaconDbClientClosure(
    private val context: Context,
) : (Double, Double) -> String {
    override fun invoke(lat: Double, lon: Double): String =
        LocationSignalsChecker.reverseGeocodeCountry(context, lat, lon)
}
