package com.wellelin.rknhardering.checker

import android.content.Context
import android.location.Geocoder
import android.net.wifi.WifiManager
import android.telephony.CellIdentityNr
import android.telephony.CellInfo
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoTdscdma
import android.telephony.CellInfoWcdma
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import com.wellelin.rknhardering.customcheck.LocationSignalsConfig
import com.wellelin.rknhardering.model.CategoryResult
import com.wellelin.rknhardering.model.EvidenceConfidence
import com.wellelin.rknhardering.model.EvidenceItem
import com.wellelin.rknhardering.model.EvidenceSource
import com.wellelin.rknhardering.model.Finding
import com.wellelin.rknhardering.model.LocationSignalsFacts
import com.wellelin.rknhardering.network.DnsResolverConfig
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Where the phone is by its radio surroundings rather than by its IP: the mobile network and SIM
 * it reports, and the position BeaconDB gives for the cells and Wi-Fi access points it sees. A VPN
 * moves the IP, not these, so they are the ground truth the verdict weighs GeoIP against.
 */
object LocationSignalsChecker {
    private const val NAME = "Location"
    private const val RUSSIA_MCC = "250"

    /** What WifiInfo reports for the BSSID to an app without location permission. */
    private const val HIDDEN_BSSID = "02:00:00:00:00:00"

    /** A cell-info request can go unanswered, and the check must not wait for it forever. */
    private const val CELL_INFO_TIMEOUT_MS = 2_000L

    /** A Wi-Fi scan takes a few seconds; one that never reports back ends at this timeout. */
    private const val WIFI_SCAN_TIMEOUT_MS = 4_000L

    /**
     * What the check gathered: [input] and [lookup] are null when the phone saw no cell or access
     * point to look up.
     */
    internal data class Snapshot(
        val facts: LocationSignalsFacts,
        val input: BeaconDbInputDiagnostics?,
        val lookup: CellLookupResult?,
    )

    suspend fun check(
        context: Context,
        networkRequestsEnabled: Boolean,
        resolverConfig: DnsResolverConfig,
        config: LocationSignalsConfig,
    ): CategoryResult = coroutineScope(LocationSignalsCheckerCheckClosure2(config, context, networkRequestsEnabled, resolverConfig))

    /**
     * Cells and the Wi-Fi scan are gathered at once, each under its timeout; BeaconDB is asked
     * only when network requests are on and there is something to look up.
     */
    internal suspend fun collectSnapshot(
        context: Context,
        networkRequestsEnabled: Boolean,
        resolverConfig: DnsResolverConfig,
        config: LocationSignalsConfig,
    ): Snapshot = coroutineScope {
        val appContext = context.applicationContext
        val telephony = appContext.getSystemService(TelephonyManager::class.java)
        val wifiManager = appContext.getSystemService(WifiManager::class.java)
        val cellInfo = async {
            if (!config.cellTowers || telephony == null) {
                emptyList()
            } else {
                withTimeoutOrNull(CELL_INFO_TIMEOUT_MS) { requestFreshCellInfo(appContext, telephony) }.orEmpty()
            }
        }
        val wifi = if (!config.wifiSignals || wifiManager == null) {
            emptyList()
        } else {
            withTimeoutOrNull(WIFI_SCAN_TIMEOUT_MS) { requestFreshWifiScan(appContext, wifiManager) }
                ?: currentWifiCandidates(wifiManager)
        }
        val cells = collectCellCandidates(cellInfo.await())
        val beaconDbClient = BeaconDbClient(resolverConfig, LocationSignalsCheckerCollectSnapshotBeaconDbClientClosure(appContext))
        val lookup = when {
            cells.isEmpty() && wifi.isEmpty() -> null
            !config.beaconDb -> CellLookupResult(null, null, null, "BeaconDB lookup is off")
            !networkRequestsEnabled -> CellLookupResult(null, null, null, "Network requests are off: BeaconDB was not asked")
            else -> beaconDbClient.lookup(cells, wifi)
        }
        val input = if (lookup == null) null else beaconDbClient.inputDiagnostics(cells, wifi)
        Snapshot(telephonyFacts(appContext, telephony), input, lookup)
    }

    /**
     * A position in the network's or the SIM's country is clean; one in neither asks for review,
     * as the radio surroundings then contradict what the phone reports. Without a position, or
     * without a country to hold it against, the check is inconclusive.
     */
    internal fun evaluate(snapshot: Snapshot): CategoryResult {
        val facts = snapshot.facts
        val findings = mutableListOf<Finding>()
        fun info(text: String) {
            findings += Finding(text, isInformational = true, source = EvidenceSource.LOCATION_SIGNALS)
        }
        if (facts.networkMcc != null) {
            info("Network: ${operator(facts.networkMcc, facts.networkMnc, facts.networkCountryIso, facts.networkOperatorName)}")
        }
        if (facts.homeSimMcc != null) {
            info("SIM: ${operator(facts.homeSimMcc, facts.homeSimMnc, facts.homeSimCountryIso, facts.homeSimOperatorName)}")
        }
        facts.homeRoutedRoamingReason?.let { info("Home-routed roaming: $it") }
        snapshot.input?.let {
            val unsupported = if (it.unsupportedCellRadios.isEmpty()) "" else "; not taken: ${it.unsupportedCellRadios.joinToString()}"
            info("BeaconDB input: ${it.supportedCellCount} cells, ${it.wifiUsedCount} of ${it.wifiCandidateCount} Wi-Fi access points$unsupported")
        }
        val lookup = snapshot.lookup
            ?: return CategoryResult(NAME, false, findings + Finding("No cell or Wi-Fi access point to place the phone by: inconclusive"), locationFacts = facts)
        val expected = setOfNotNull(facts.networkCountryIso, facts.homeSimCountryIso).map { it.uppercase() }.toSet()
        val country = lookup.countryCode?.uppercase()
        if (country == null || expected.isEmpty()) {
            return CategoryResult(NAME, false, findings + Finding(lookup.summary), locationFacts = facts)
        }
        info(lookup.summary)
        val elsewhere = country !in expected
        val description = if (elsewhere) {
            "Cells and Wi-Fi place the phone in $country, outside the network's and SIM's ${expected.joinToString("/")}"
        } else {
            "Cells and Wi-Fi place the phone in $country, as its network and SIM say"
        }
        findings += Finding(
            description,
            needsReview = elsewhere,
            source = EvidenceSource.LOCATION_SIGNALS,
            confidence = EvidenceConfidence.LOW,
        )
        return CategoryResult(
            name = NAME,
            detected = false,
            findings = findings,
            needsReview = elsewhere,
            evidence = listOf(EvidenceItem(EvidenceSource.LOCATION_SIGNALS, elsewhere, EvidenceConfidence.LOW, description)),
            locationFacts = facts,
        )
    }

    /** Resumes [cont] with [value] unless a callback, a broadcast or cancellation came first. */
    internal fun <T> resumeOnce(cont: CancellableContinuation<T>, completed: AtomicBoolean, value: T) {
        if (completed.compareAndSet(false, true)) cont.resume(value, LocationSignalsCheckerResumeOnceClosure)
    }

    internal suspend fun requestFreshCellInfo(context: Context, tm: TelephonyManager): List<CellInfo> =
        coroutineScope(LocationSignalsCheckerRequestFreshCellInfoClosure2(tm, context))

    /** Needs an outer timeout: the scan-done broadcast may never come. */
    internal suspend fun requestFreshWifiScan(context: Context, manager: WifiManager): List<WifiLookupCandidate> =
        coroutineScope(LocationSignalsCheckerRequestFreshWifiScanClosure2(manager, context))

    /** The last scan's access points and the connected one; without location permission there are none. */
    internal fun currentWifiCandidates(manager: WifiManager): List<WifiLookupCandidate> {
        val scanned = runCatching { manager.scanResults }.getOrNull().orEmpty()
            .mapNotNull { result -> result.BSSID?.let { WifiLookupCandidate(it, result.level, result.frequency) } }
        @Suppress("DEPRECATION")
        val connected = runCatching { manager.connectionInfo }.getOrNull()
            ?.takeIf { it.bssid != null && it.bssid != HIDDEN_BSSID }
            ?.let { WifiLookupCandidate(it.bssid, it.rssi, it.frequency) }
        return mergeWifiCandidates(scanned + listOfNotNull(connected))
    }

    /** One entry per access point, its strongest reading (then the higher band), strongest first. */
    internal fun mergeWifiCandidates(candidates: List<WifiLookupCandidate>): List<WifiLookupCandidate> {
        val reading = LocationSignalsCheckerMergeWifiCandidatesLambdaInlinedThenByClosure47x1(
            LocationSignalsCheckerMergeWifiCandidatesLambdaInlinedCompareByClosure47x1(),
        )
        return candidates.groupBy { it.bssid.lowercase() }.values
            .map { it.maxWith(reading) }
            .sortedWith(LocationSignalsCheckerMergeWifiCandidatesInlinedSortedByDescendingClosure())
    }

    /**
     * The cells with an operator and an area code, the registered ones first, then the stronger.
     * A cell without an id still places the phone by its area.
     */
    internal fun collectCellCandidates(cells: List<CellInfo>): List<CellLookupCandidate> = cells.mapNotNull { info ->
        when (info) {
            is CellInfoGsm -> info.cellIdentity.let {
                candidate(info, "gsm", it.mccString, it.mncString, it.lac, it.cid.known(), null, info.cellSignalStrength.dbm)
            }
            is CellInfoWcdma -> info.cellIdentity.let {
                candidate(info, "wcdma", it.mccString, it.mncString, it.lac, it.cid.known(), null, info.cellSignalStrength.dbm)
            }
            is CellInfoTdscdma -> info.cellIdentity.let {
                candidate(info, "tdscdma", it.mccString, it.mncString, it.lac, it.cid.known(), null, info.cellSignalStrength.dbm)
            }
            is CellInfoLte -> info.cellIdentity.let {
                candidate(info, "lte", it.mccString, it.mncString, it.tac, it.ci.known(), null, info.cellSignalStrength.dbm)
            }
            is CellInfoNr -> (info.cellIdentity as CellIdentityNr).let {
                val nci = it.nci.takeIf { id -> id != CellInfo.UNAVAILABLE_LONG }
                candidate(info, "nr", it.mccString, it.mncString, it.tac, null, nci, info.cellSignalStrength.dbm)
            }
            else -> null
        }
    }.sortedWith(
        LocationSignalsCheckerCollectCellCandidatesInlinedThenByDescendingClosure(
            LocationSignalsCheckerCollectCellCandidatesInlinedCompareByDescendingClosure(),
        ),
    )

    /** The country code of the place at the position, or "" when the geocoder knows none. */
    internal fun reverseGeocodeCountry(context: Context, lat: Double, lon: Double): String = runCatching {
        @Suppress("DEPRECATION")
        Geocoder(context, Locale.US).getFromLocation(lat, lon, 1)?.firstOrNull()?.countryCode
    }.getOrNull().orEmpty()

    /**
     * A SIM from abroad on a Russian network may send its traffic home before it reaches the
     * internet, so a foreign IP is expected then: home-routed roaming.
     */
    private fun telephonyFacts(context: Context, tm: TelephonyManager?): LocationSignalsFacts {
        val network = tm?.networkOperator.orEmpty()
        val sim = tm?.simOperator.orEmpty()
        val networkIso = tm?.networkCountryIso?.ifEmpty { null }
        val simIso = tm?.simCountryIso?.ifEmpty { null }
        val networkIsRussia = network.startsWith(RUSSIA_MCC) || networkIso.equals("ru", ignoreCase = true)
        val simIsRussia = sim.startsWith(RUSSIA_MCC) || simIso.equals("ru", ignoreCase = true)
        // Listing the SIMs needs the phone-state permission; without it only the default SIM tells.
        val anyRoaming = tm?.isNetworkRoaming == true || context.getSystemService(SubscriptionManager::class.java)?.let { manager ->
            runCatching { manager.activeSubscriptionInfoList.orEmpty().any { manager.isNetworkRoaming(it.subscriptionId) } }.getOrNull()
        } == true
        val homeRouted = networkIsRussia && !simIsRussia && (anyRoaming || sim.isNotEmpty() || simIso != null)
        return LocationSignalsFacts(
            networkMcc = network.take(3).ifEmpty { null },
            networkMnc = network.drop(3).ifEmpty { null },
            networkCountryIso = networkIso,
            networkOperatorName = tm?.networkOperatorName?.ifEmpty { null },
            networkIsRussia = networkIsRussia,
            homeSimMcc = sim.take(3).ifEmpty { null },
            homeSimMnc = sim.drop(3).ifEmpty { null },
            homeSimCountryIso = simIso,
            homeSimCountryIsRussia = simIsRussia,
            homeSimOperatorName = tm?.simOperatorName?.ifEmpty { null },
            anySimReportedRoaming = anyRoaming,
            homeRoutedRoaming = homeRouted,
            homeRoutedRoamingReason = when {
                !homeRouted -> null
                anyRoaming -> "the SIM reports roaming on a Russian network"
                else -> "a SIM from abroad on a Russian network"
            },
        )
    }

    private fun candidate(
        info: CellInfo,
        radio: String,
        mcc: String?,
        mnc: String?,
        areaCode: Int,
        cellId: Long?,
        newRadioCellId: Long?,
        dbm: Int,
    ): CellLookupCandidate? {
        if (mcc == null || mnc == null || areaCode == CellInfo.UNAVAILABLE) return null
        return CellLookupCandidate(radio, mcc, mnc, areaCode.toLong(), cellId, newRadioCellId, info.isRegistered, dbm.known()?.toInt())
    }

    private fun Int.known(): Long? = takeIf { it != CellInfo.UNAVAILABLE }?.toLong()

    private fun operator(mcc: String, mnc: String?, countryIso: String?, name: String?): String =
        listOfNotNull("$mcc ${mnc.orEmpty()}".trim(), countryIso?.uppercase(), name).joinToString(", ")
}
