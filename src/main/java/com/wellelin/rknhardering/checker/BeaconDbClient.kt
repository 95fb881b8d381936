/*
 * Builds a geolocation request from cell and Wi-Fi candidates, posts it to BeaconDB and turns the
 * answer into a CellLookupResult, taking the country from the injected reverse geocoder. lookup
 * uses the same filters that inputDiagnostics counts: supported radio types for cells and
 * usableWifi for access points. So the diagnostics describe exactly what is sent. post derives a
 * client whose DNS goes through the configured resolver, then suspends on OkHttp's asynchronous
 * callback. Non-2xx statuses, transport errors and parse errors all end as a result with null
 * coordinates and a summary; rethrowIfCancellation is called first.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.network.DnsResolver
import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.rethrowIfCancellation
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.util.Locale
import kotlin.coroutines.resumeWithException

/**
 * BeaconDB's geolocation API, which speaks the Mozilla Location Service protocol: the cells and
 * access points go in, a position comes out. The API gives no country, so [reverseGeocoder] reads
 * it off the position.
 */
internal class BeaconDbClient(
    private val resolverConfig: DnsResolverConfig,
    private val reverseGeocoder: (Double, Double) -> String,
) {
    /**
     * Example: cells gsm, lte and cdma plus one Wi-Fi candidate give supportedCellCount 2,
     * unsupportedCellRadios [cdma], wifiUsedCount 0 (one is under the minimum of two) and
     * wifiCandidateCount 1.
     */
    fun inputDiagnostics(cells: List<CellLookupCandidate>, wifi: List<WifiLookupCandidate>) = BeaconDbInputDiagnostics(
        supportedCellCount = cells.count { it.radio in SUPPORTED_RADIOS },
        unsupportedCellRadios = cells.map { it.radio }.filterNot { it in SUPPORTED_RADIOS }.distinct(),
        wifiUsedCount = usableWifi(wifi).size,
        wifiCandidateCount = wifi.size,
    )

    /** The position, or why there is none: a 404 means BeaconDB knows none of the input. */
    suspend fun lookup(cells: List<CellLookupCandidate>, wifi: List<WifiLookupCandidate>): CellLookupResult {
        // considerIp false keeps the server from estimating a position from the caller's IP, so
        // only the listed cells and access points count.
        val body = JSONObject()
            .put("considerIp", false)
            .put("cellTowers", JSONArray(cells.filter { it.radio in SUPPORTED_RADIOS }.map(::cellJson)))
            .put("wifiAccessPoints", JSONArray(usableWifi(wifi).map(::wifiJson)))
        return try {
            val (code, text) = post(body.toString())
            if (code == 404) return failed("BeaconDB knows none of these cells and access points")
            if (code !in 200..299) return failed("BeaconDB lookup failed: HTTP $code")
            val json = JSONObject(text)
            val location = json.getJSONObject("location")
            val lat = location.getDouble("lat")
            val lon = location.getDouble("lng")
            // An empty string from the geocoder becomes null, which the summary prints as "country
            // unknown".
            val country = reverseGeocoder(lat, lon).ifEmpty { null }
            // Locale.US keeps a dot as the decimal separator. A missing accuracy prints as 0, e.g.
            // "BeaconDB: 10.0000, 20.0000 (±0 m), country unknown".
            val summary = String.format(Locale.US, "BeaconDB: %.4f, %.4f (±%d m), %s", lat, lon, json.optInt("accuracy"), country ?: "country unknown")
            CellLookupResult(country, lat, lon, summary)
        } catch (error: Exception) {
            rethrowIfCancellation(error)
            failed("BeaconDB lookup failed: ${error.message ?: error.javaClass.simpleName}")
        }
    }

    /** The protocol wants two access points at least, so that one alone can't be tracked. */
    private fun usableWifi(wifi: List<WifiLookupCandidate>) = wifi.take(MAX_WIFI).takeIf { it.size >= 2 }.orEmpty()

    /**
     * cellId falls back to newRadioCellId. The key is left out when both are null, and
     * signalStrength is left out when it is null.
     */
    private fun cellJson(cell: CellLookupCandidate) = JSONObject()
        .put("radioType", cell.radio)
        .put("mobileCountryCode", cell.mcc.toInt())
        .put("mobileNetworkCode", cell.mnc.toInt())
        .put("locationAreaCode", cell.areaCode)
        .apply { (cell.cellId ?: cell.newRadioCellId)?.let { put("cellId", it) } }
        .apply { cell.signalStrength?.let { put("signalStrength", it) } }

    private fun wifiJson(ap: WifiLookupCandidate) = JSONObject()
        .put("macAddress", ap.bssid)
        .apply { ap.signalStrength?.let { put("signalStrength", it) } }
        .apply { ap.frequency?.let { put("frequency", it) } }

    private fun failed(summary: String) = CellLookupResult(null, null, null, summary)

    /** Cancelling the coroutine, as stopping the scan does, cancels the call. */
    private suspend fun post(body: String): Pair<Int, String> {
        // newBuilder shares the companion client's connection pool and dispatcher, and only the
        // DNS is replaced for this call.
        val client = httpClient.newBuilder().dns(DnsResolver(resolverConfig)).build()
        val call = client.newCall(Request.Builder().url(GEOLOCATE_URL).post(body.toRequestBody(JSON)).build())
        return suspendCancellableCoroutine { continuation ->
            continuation.invokeOnCancellation { call.cancel() }
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) = continuation.resumeWithException(e)

                // runCatching turns a failure while reading the body into a resumed exception, and
                // use closes the response in both cases.
                override fun onResponse(call: Call, response: Response) =
                    continuation.resumeWith(runCatching { response.use { it.code to it.body!!.string() } })
            })
        }
    }

    private companion object {
        const val GEOLOCATE_URL = "https://api.beacondb.net/v1/geolocate"
        const val MAX_WIFI = 20
        /**
         * Cells with other radio types are left out of the request and listed in inputDiagnostics.
         */
        val SUPPORTED_RADIOS = setOf("gsm", "wcdma", "lte", "nr")
        val JSON = "application/json".toMediaType()
        val httpClient = OkHttpClient()
    }
}
