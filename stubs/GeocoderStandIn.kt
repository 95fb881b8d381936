/*
 * Stand-in for the platform geocoder, not app code: a Robolectric shadow of android.location.Geocoder. Robolectric's
 * own shadow answers only for a Geocoder a test holds, and the location check makes its own. Reverse geocoding gives
 * the country of the nearest place in beacondb.tsv (BeaconDbStandIn.countryNear), or no address.
 */
package stubs

import android.location.Address
import android.location.Geocoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale

@Implements(Geocoder::class)
class GeocoderStandIn {
    @Implementation
    protected fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        listOfNotNull(BeaconDbStandIn.countryNear(latitude, longitude)?.let { Address(Locale.US).apply { countryCode = it } })
            .take(maxResults)
}
