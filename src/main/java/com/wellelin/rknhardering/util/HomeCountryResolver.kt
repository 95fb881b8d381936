package com.wellelin.rknhardering.util

import android.content.Context
import android.telephony.TelephonyManager
import com.wellelin.rknhardering.model.GeoIpFacts
import java.util.Locale

/**
 * The country whose network the phone is at home on. The mobile network and the SIM say it even
 * behind a VPN; the GeoIP country, which a VPN moves abroad, only stands in when neither is known
 * (no SIM, Wi-Fi only).
 */
object HomeCountryResolver {
    /** country is an upper-case ISO code, or null when nothing tells it. */
    data class HomeCountry(val country: String?)

    fun resolve(context: Context, geoFacts: GeoIpFacts?): HomeCountry {
        val telephony = context.getSystemService(TelephonyManager::class.java)
        val country = listOf(telephony?.networkCountryIso, telephony?.simCountryIso, geoFacts?.takeIf { it.enabled }?.countryCode)
            .firstOrNull { !it.isNullOrBlank() }
        return HomeCountry(country?.uppercase(Locale.ROOT))
    }
}
