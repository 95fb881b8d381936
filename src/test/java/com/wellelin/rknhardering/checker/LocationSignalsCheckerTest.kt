/*
 * Checks LocationSignalsChecker, which places the phone from cell and Wi-Fi data via BeaconDB and
 * compares that country with the network's and SIM's. BeaconDbStandIn sets up the phone's cells
 * and access points and counts lookups, and GeocoderStandIn is installed as a Robolectric shadow.
 * The checker waits on a callback and a broadcast delivered on the main looper. Every check
 * therefore goes through onBackground, which runs it on an IO thread while the test thread keeps
 * draining that looper.
 */
package com.wellelin.rknhardering.checker

import android.net.wifi.WifiManager
import android.os.Looper
import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.customcheck.LocationSignalsConfig
import com.wellelin.rknhardering.model.CategoryResult
import com.wellelin.rknhardering.network.DnsResolverConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.BeaconDbStandIn
import stubs.GeocoderStandIn

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [GeocoderStandIn::class])
class LocationSignalsCheckerTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun startStandIn() {
        BeaconDbStandIn.start()
        // The lookup counter is reset so each test counts only its own requests.
        BeaconDbStandIn.requests.set(0)
    }

    @Test
    fun scanPlacesThePhoneInItsSimCountry() {
        BeaconDbStandIn.setUpPhone(context, cellsIn = "RU", wifiIn = "RU")
        // This class runs in its own Robolectric sandbox (its shadow), and a JVM loads the app's native library into one
        // class loader only: the native check and the probes that use native curl stay out here.
        VpnCheckRunner.dependenciesOverride = VpnCheckRunner.Dependencies(nativeCheck = { VpnCheckRunner.NOT_RUN })
        val settings = CheckSettings(callTransportProbeEnabled = false, splitTunnelCheckUnderlyingNetwork = false)
        val result = try {
            onBackground { VpnCheckRunner.run(context, settings, ScanExecutionContext()) {} }.locationSignals
        } finally {
            VpnCheckRunner.dependenciesOverride = null
        }
        assertFalse(result.detected || result.needsReview)
        assertTrue(result.toString(), result.findings.any { it.description == "Cells and Wi-Fi place the phone in RU, as its network and SIM say" })
        // The input summary reports two cells and two of two Wi-Fi access points.
        assertTrue(result.findings.any { it.description == "BeaconDB input: 2 cells, 2 of 2 Wi-Fi access points" })
        assertTrue(result.locationFacts!!.networkIsRussia)
        // The whole scan made exactly one BeaconDB lookup.
        assertEquals(1, BeaconDbStandIn.requests.get())
    }

    @Test
    fun positionInAnotherCountryAsksForReview() {
        BeaconDbStandIn.setUpPhone(context, cellsIn = "NL", wifiIn = "NL")
        val result = check()
        // A position outside the network's and SIM's country asks for review without being
        // detected, and its single evidence item is marked detected.
        assertTrue(result.needsReview && !result.detected)
        assertEquals("Cells and Wi-Fi place the phone in NL, outside the network's and SIM's RU", result.findings.last().description)
        assertTrue(result.evidence.single().detected)
    }

    @Test
    fun noCandidatesIsInconclusiveAndNetworkRequestsOffSendNothing() {
        BeaconDbStandIn.setUpPhone(context, cellsIn = null, wifiIn = null)
        // A failed scan start, together with no cells, leaves the checker with no input at all.
        shadowOf(context.getSystemService(WifiManager::class.java)).setStartScanSucceeds(false)
        val none = check()
        assertEquals("No cell or Wi-Fi access point to place the phone by: inconclusive", none.findings.last().description)

        BeaconDbStandIn.setUpPhone(context, cellsIn = "NL", wifiIn = "NL")
        // The phone has NL data again, but with network requests off nothing is sent.
        val offline = check(networkRequestsEnabled = false)
        assertEquals("Network requests are off: BeaconDB was not asked", offline.findings.last().description)
        assertFalse(none.needsReview || offline.needsReview)
        // Neither check made a lookup: the first had no input and the second had requests off.
        assertEquals(0, BeaconDbStandIn.requests.get())
    }

    @Test
    fun wifiScanThatNeverCompletesTimesOutAndCellsStillCount() {
        // Robolectric's scan reports back only when it has results: this one never does.
        BeaconDbStandIn.setUpPhone(context, cellsIn = "RU", wifiIn = null)
        val result = check()
        // The Wi-Fi scan times out with zero access points, yet the two cells alone still place
        // the phone in RU.
        assertTrue(result.findings.any { it.description == "BeaconDB input: 2 cells, 0 of 0 Wi-Fi access points" })
        assertEquals("Cells and Wi-Fi place the phone in RU, as its network and SIM say", result.findings.last().description)
    }

    private fun check(networkRequestsEnabled: Boolean = true): CategoryResult = onBackground {
        LocationSignalsChecker.check(context, networkRequestsEnabled, DnsResolverConfig(), LocationSignalsConfig())
    }

    /** The cell-info callback and the scan broadcast come on the main looper, which the test thread runs. */
    private fun <T> onBackground(block: suspend () -> T): T {
        // The block runs on Dispatchers.IO so it can suspend while this thread pumps the main
        // looper.
        val deferred = CoroutineScope(Dispatchers.IO).async { block() }
        // The 20-second deadline stops a check that never finishes from hanging the test. Once it
        // passes, check throws IllegalStateException with the message "timed out".
        val deadline = System.currentTimeMillis() + 20_000
        while (!deferred.isCompleted) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(10)
            // Every 10 ms the main looper runs its pending tasks, which delivers the callback or
            // broadcast the block is waiting on.
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The deferred is already complete, so await returns its value at once or rethrows its
        // failure.
        return runBlocking { deferred.await() }
    }
}
