/*
 * Stand-in for BeaconDB's geolocation web service (api.beacondb.net, the Mozilla Location Service protocol) that the
 * location signals check asks, not app code. POST /v1/geolocate is answered from the table in beacondb.tsv beside
 * this file: the position is the mean of the request's cells and access points that the table holds, its accuracy
 * the farthest of them from it, and 404 when the table holds none. setUpPhone sets Robolectric's telephony and
 * Wi-Fi shadows to a phone that sees the table's cells and access points.
 */
package stubs

import android.content.Context
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import com.sun.net.httpserver.HttpExchange
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.CellIdentityLteBuilder
import org.robolectric.shadows.CellInfoLteBuilder
import org.robolectric.shadows.CellSignalStrengthLteBuilder
import org.robolectric.shadows.WifiScanResultBuilder
import stubs.StubNetwork.reply
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sqrt

object BeaconDbStandIn {
    /** Rows: kind, key, latitude, longitude, country code. */
    private val table: List<List<String>> = File("stubs/beacondb.tsv").readLines()
        .filter { it.isNotBlank() && !it.startsWith("#") }
        .map { it.split('\t') }

    /** Requests answered so far. */
    val requests = AtomicInteger()

    fun start() = StubNetwork.serve("api.beacondb.net") { answer(it) }

    private fun answer(exchange: HttpExchange) {
        requests.incrementAndGet()
        if (exchange.requestMethod != "POST" || exchange.requestURI.path != "/v1/geolocate") return exchange.reply(404, "")
        val request = JSONObject(exchange.requestBody.readBytes().decodeToString())
        val keys = objects(request.optJSONArray("cellTowers")).map {
            listOf("radioType", "mobileCountryCode", "mobileNetworkCode", "locationAreaCode", "cellId").joinToString("/") { key -> it.optString(key) }
        } + objects(request.optJSONArray("wifiAccessPoints")).map { it.getString("macAddress").lowercase() }
        val matches = table.filter { it[1] in keys }
        if (matches.isEmpty()) {
            return exchange.reply(404, JSONObject(mapOf("error" to mapOf("code" to 404, "message" to "Not found"))).toString())
        }
        val lat = matches.map { it[2].toDouble() }.average()
        val lon = matches.map { it[3].toDouble() }.average()
        val accuracy = maxOf(100.0, matches.maxOf { distance(lat, lon, it) })
        exchange.reply(200, JSONObject(mapOf("location" to mapOf("lat" to lat, "lng" to lon), "accuracy" to accuracy.roundToInt())).toString())
    }

    /** The country of the table's nearest place within 50 km, for the geocoder stand-in. */
    fun countryNear(lat: Double, lon: Double): String? =
        table.minByOrNull { distance(lat, lon, it) }?.takeIf { distance(lat, lon, it) < 50_000 }?.get(4)

    /**
     * A phone on a Russian network with a Russian SIM that sees the table's cells of [cellsIn] (none when null; they
     * answer the cell-info request) and its access points of [wifiIn] (the scan's results).
     */
    fun setUpPhone(context: Context, cellsIn: String?, wifiIn: String?) {
        shadowOf(context.getSystemService(TelephonyManager::class.java)).apply {
            setNetworkOperator("25001")
            setNetworkCountryIso("ru")
            setNetworkOperatorName("MTS")
            setSimOperator("25001")
            setSimCountryIso("ru")
            setSimOperatorName("MTS")
            setCallbackCellInfos(rows("cell", cellsIn).mapIndexed { index, row ->
                val (_, mcc, mnc, tac, ci) = row[1].split('/')
                CellInfoLteBuilder.newBuilder()
                    .setRegistered(index == 0)
                    .setCellIdentity(
                        CellIdentityLteBuilder.newBuilder().setMcc(mcc).setMnc(mnc.padStart(2, '0')).setTac(tac.toInt()).setCi(ci.toInt()).build(),
                    )
                    .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-80 - 5 * index).build())
                    .build()
            })
        }
        shadowOf(context.getSystemService(WifiManager::class.java)).setScanResults(
            rows("wifi", wifiIn).map { WifiScanResultBuilder().setBssid(it[1]).setRssi(-55).setFrequency(2437).build() },
        )
    }

    private fun rows(kind: String, country: String?) = table.filter { it[0] == kind && it[4] == country }

    private fun objects(array: JSONArray?) = (0 until (array?.length() ?: 0)).map { array!!.getJSONObject(it) }

    /** Metres between a position and a row's, flat-earth: the table's places are close together. */
    private fun distance(lat: Double, lon: Double, row: List<String>): Double {
        val dy = (row[2].toDouble() - lat) * 111_000
        val dx = (row[3].toDouble() - lon) * 111_000 * cos(Math.toRadians(lat))
        return sqrt(dx * dx + dy * dy)
    }
}
