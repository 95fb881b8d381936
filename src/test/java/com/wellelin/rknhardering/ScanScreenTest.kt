/*
 * Runs MainActivity's scan under Robolectric and checks what the result screen shows. Each test
 * replaces some or all scan checks through VpnCheckRunner.dependenciesOverride, a value shared
 * across tests that clearOverride resets after each one. Checks not named in an override keep
 * their defaults from VpnCheckRunner.Dependencies. A test clicks the run button, then polls with
 * runUntilScanEnds until the view model is idle and the activity has handled every event. It then
 * reads cards, titles and the whole visible text through the helpers at the end.
 */
package com.wellelin.rknhardering

import android.content.ClipboardManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.wellelin.rknhardering.checker.VpnCheckRunner
import com.wellelin.rknhardering.model.CategoryResult
import com.wellelin.rknhardering.model.CdnPullingResult
import com.wellelin.rknhardering.model.Finding
import kotlinx.coroutines.CompletableDeferred
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.atomic.AtomicInteger
import stubs.CdnTraceStandIn
import stubs.GeoIpStandIn
import stubs.IpEchoStandIn
import stubs.PingTargetsStandIn
import stubs.VpnNetworkStandIn

@RunWith(RobolectricTestRunner::class)
class ScanScreenTest {

    @After
    fun clearOverride() {
        // If it were left set, an override would carry its replaced checks into the next test's
        // scan.
        VpnCheckRunner.dependenciesOverride = null
    }

    @Test
    fun scanFromButtonEndsWithVerdictAndRunButtonBack() {
        GeoIpStandIn.start()
        // GeoIP's caller address and both IP echo answers are the same address, so both the GeoIP
        // card and the IP comparison card are expected clean.
        GeoIpStandIn.callerAddress = "95.24.0.10"
        IpEchoStandIn.start()
        IpEchoStandIn.addresses.putAll(mapOf("RU" to "95.24.0.10", "NON_RU" to "95.24.0.10"))
        PingTargetsStandIn.start()
        CdnTraceStandIn.start()
        // Only the indirect check is replaced. Its single detected finding must appear on screen
        // next to the other checks, which run with their defaults.
        VpnCheckRunner.dependenciesOverride = VpnCheckRunner.Dependencies(
            indirectCheck = { _, _, _, _, _, _ ->
                CategoryResult("Indirect", true, listOf(Finding("tun0 interface is up", detected = true)))
            },
        )
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.btnRunCheck).performClick()
        runUntilScanEnds(activity)

        // After the scan, the verdict title reads detected and the run button switches to its
        // run-again label.
        assertEquals(activity.getString(R.string.verdict_title_detected), text(activity, R.id.verdictTitle))
        assertEquals(activity.getString(R.string.main_run_check_again), text(activity, R.id.btnRunCheck))
        val screen = screenText(activity)
        assertTrue(screen, activity.getString(R.string.main_card_indirect_signs) in screen)
        assertTrue(screen, "tun0 interface is up" in screen)
        // GeoIP and IP comparison run as the app joins them, through their stand-ins.
        assertTrue(cards(activity).toString(), activity.getString(R.string.main_card_geo_ip) to
            activity.getString(R.string.main_card_status_clean) in cards(activity))
        assertTrue(cards(activity).toString(), activity.getString(R.string.main_card_ip_comparison) to
            activity.getString(R.string.main_card_status_clean) in cards(activity))
        assertTrue(screen, activity.getString(R.string.checker_ip_comp_summary_ipv4_only) in screen)
        // RTT (home country RU from GeoIP) and ICMP ping their hosts on this machine: Russian and foreign hosts are
        // equally near, and the blocked hosts answer, within a fraction of a millisecond.
        assertTrue(cards(activity).toString(), activity.getString(R.string.main_card_rtt_triangulation) to
            activity.getString(R.string.main_card_status_clean) in cards(activity))
        assertTrue(screen, activity.getString(R.string.checker_icmp_summary_both_suspicious) in screen)
        // The CDN trace pages of blocked sites answer: they were reached past the blocking.
        assertTrue(cards(activity).toString(), activity.getString(R.string.main_card_cdn_pulling) to
            activity.getString(R.string.main_card_status_detected) in cards(activity))
        // The native check reads this machine's kernel through the app's library.
        assertTrue(screen, activity.getString(R.string.main_card_native_signs) in screen)
    }

    @Test
    fun stopDuringScanCancelsIt() {
        // The GeoIP check signals that it was entered, then awaits a deferred that nothing
        // completes. The scan therefore stays suspended there until it is cancelled.
        val geoIpEntered = CompletableDeferred<Unit>()
        VpnCheckRunner.dependenciesOverride = VpnCheckRunner.Dependencies(
            geoIpCheck = { _, _, _ ->
                geoIpEntered.complete(Unit)
                CompletableDeferred<CategoryResult>().await()
            },
        )
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.btnRunCheck).performClick()
        // Waiting until the GeoIP check is entered guarantees the scan is running when the button
        // is read and clicked again. While running, the button shows the stop label.
        runUntil { geoIpEntered.isCompleted }
        assertEquals(activity.getString(R.string.main_stop_check), text(activity, R.id.btnRunCheck))

        activity.findViewById<View>(R.id.btnRunCheck).performClick()
        runUntilScanEnds(activity)

        // The second click stops the scan, which must end its timeline with ScanEvent.Cancelled
        // and show the stopped title and subtitle.
        assertEquals(ScanEvent.Cancelled, activity.viewModel.scanEvents.value.events.last())
        assertEquals(activity.getString(R.string.main_check_stopped), text(activity, R.id.verdictTitle))
        assertEquals(activity.getString(R.string.main_stopped_scan), text(activity, R.id.verdictSubtitle))
    }

    @Test
    fun throwingCheckShowsItsFallbackBesideTheOthers() {
        VpnCheckRunner.dependenciesOverride = VpnCheckRunner.Dependencies(
            geoIpCheck = { _, _, _ -> CategoryResult("GeoIP", false, listOf(Finding("Address in Russia"))) },
            nativeCheck = { throw IllegalStateException("native library missing") },
            ipComparisonCheck = { _, _, _ -> VpnCheckRunner.NOT_RUN_IP_COMPARISON },
            cdnPullingCheck = { _, _, _ -> CdnPullingResult.empty() },
            indirectCheck = { _, _, _, _, _, _ -> VpnCheckRunner.NOT_RUN },
            directCheck = { _, _, _, _ -> VpnCheckRunner.NOT_RUN },
            // The ping checks stay out: here one check fails beside one that answers.
            icmpSpoofingCheck = { _, _, _ -> VpnCheckRunner.NOT_RUN },
            rttTriangulationCheck = { _, _, _, _ -> VpnCheckRunner.NOT_RUN },
        )
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.btnRunCheck).performClick()
        runUntilScanEnds(activity)

        // Exactly three cards are expected. Sorting by title makes the comparison independent of
        // card order, so the expected list is written in sorted order. The throwing native check
        // gets an error chip instead of ending the scan.
        assertEquals(
            listOf(
                activity.getString(R.string.main_card_geo_ip) to activity.getString(R.string.main_card_status_clean),
                activity.getString(R.string.main_card_location_signals) to activity.getString(R.string.main_card_status_clean),
                activity.getString(R.string.main_card_native_signs) to activity.getString(R.string.main_card_status_error),
            ),
            cards(activity).sortedBy { it.first },
        )
        val screen = screenText(activity)
        assertTrue(screen, "Address in Russia" in screen)
        // The exception's message is shown on screen, and with the only answering check clean, the
        // verdict title is the clean one.
        assertTrue(screen, "native library missing" in screen)
        assertEquals(activity.getString(R.string.verdict_title_clean), text(activity, R.id.verdictTitle))
    }

    @Test
    fun recreatedActivityReplaysTheTimelineWithoutRunningAgain() {
        // Counts GeoIP check calls, which proves the recreated activity does not scan again.
        val runs = AtomicInteger()
        VpnCheckRunner.dependenciesOverride = VpnCheckRunner.Dependencies(
            geoIpCheck = { _, _, _ ->
                runs.incrementAndGet()
                CategoryResult("GeoIP", false, listOf(Finding("Address in Russia")))
            },
        )
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.btnRunCheck).performClick()
        runUntilScanEnds(controller.get())
        val before = screenText(controller.get())

        // Recreation keeps the same controller. The new instance must rebuild the identical
        // visible text from the stored timeline, while the GeoIP check has still run only once.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(before, screenText(controller.get()))
        assertEquals(1, runs.get())
    }

    @Test
    fun diagnosticsAreKeptOnlyWithTunProbeDebugAndCopyMasksAddresses() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        IpEchoStandIn.start()
        // VpnNetworkStandIn is set up with the activity before the scan; the copied diagnostics
        // later are expected to name a tun0 path.
        VpnNetworkStandIn.setUp(activity)
        // commit() writes synchronously, so the scan started below already reads this DNS server.
        AppUiSettings.prefs(activity).edit().putString("pref_dns_servers", "203.0.113.45").commit()
        activity.findViewById<View>(R.id.btnRunCheck).performClick()
        runUntilScanEnds(activity)
        // Without the TUN probe debug preference, the copy diagnostics button is not shown after
        // the scan.
        assertFalse(activity.findViewById<View>(R.id.btnCopyDiagnostics).isShown)

        // A second scan runs with the debug preference on, and only then does the button copy
        // diagnostics to the clipboard.
        AppUiSettings.prefs(activity).edit().putBoolean("pref_tun_probe_debug_enabled", true).commit()
        activity.findViewById<View>(R.id.btnRunCheck).performClick()
        runUntilScanEnds(activity)
        activity.findViewById<View>(R.id.btnCopyDiagnostics).performClick()

        val copied = activity.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        assertTrue(copied, "203.0.*.*" in copied)
        assertFalse(copied, "203.0.113.45" in copied)
        // The TUN probe's paths, each with the address its IP-echo endpoints gave.
        assertTrue(copied, "tun probe VPN path (tun0): 95.24.*.*" in copied)
        assertTrue(copied, "strict https://ipv4-internet.yandex.net/api/v0/ip: 95.24.*.*" in copied)
    }

    /**
     * The scan counts as ended when the view model no longer runs, the timeline holds more than
     * one event, and the activity has processed every event in it. At that point the screen
     * already shows the final state.
     */
    private fun runUntilScanEnds(activity: MainActivity) = runUntil {
        val events = activity.viewModel.scanEvents.value.events
        !activity.viewModel.isRunning.value && events.size > 1 &&
            activity.processedEventCount == events.size
    }

    /**
     * Sleeps 10 ms per pass to let background work advance, then drains the main looper; it fails
     * with IllegalStateException after 10 seconds. The final idle runs whatever the last handled
     * event posted.
     */
    private fun runUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Searching from the decor view finds the id anywhere in the window.
     */
    private fun text(activity: MainActivity, id: Int): String = text(activity.window.decorView, id)

    /**
     * The id must exist and belong to a TextView; a missing view fails the test with an exception.
     */
    private fun text(view: View, id: Int): String = view.findViewById<TextView>(id).text.toString()

    /** Each result card's title and status chip. */
    private fun cards(activity: MainActivity): List<Pair<String, String>> {
        // Every child of categoryContainer must hold both a detailTitle and a detailStatusChip.
        // Each child becomes a title-to-chip-text pair, in child order.
        val container = activity.findViewById<ViewGroup>(R.id.categoryContainer)
        return (0 until container.childCount).map { container.getChildAt(it) }.map { card ->
            text(card, R.id.detailTitle) to text(card, R.id.detailStatusChip)
        }
    }

    private fun screenText(activity: MainActivity): String = screenText(activity.window.decorView)

    /**
     * Walks the view tree depth first, in child order. A view that is not VISIBLE adds nothing,
     * and neither does its subtree. Every visible TextView, buttons included, adds its text and a
     * newline, so assertions can look for a string anywhere on screen.
     */
    private fun screenText(view: View): String = when {
        view.visibility != View.VISIBLE -> ""
        view is TextView -> view.text.toString() + "\n"
        view is ViewGroup -> (0 until view.childCount).joinToString("") { screenText(view.getChildAt(it)) }
        else -> ""
    }
}
