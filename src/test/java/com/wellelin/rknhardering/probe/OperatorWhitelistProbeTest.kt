package com.wellelin.rknhardering.probe

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.wellelin.rknhardering.MainActivity
import com.wellelin.rknhardering.R
import com.wellelin.rknhardering.checker.VpnCheckRunner
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.ReachabilityStandIn

@RunWith(RobolectricTestRunner::class)
class OperatorWhitelistProbeTest {

    @After
    fun stopStandIn() {
        // Stops every host that either test may have served, whitelisted and control alike, so no
        // server outlives its test.
        ReachabilityStandIn.stop(OperatorWhitelistProbe.WHITELISTED_HOSTS + OperatorWhitelistProbe.CONTROL_HOSTS)
        VpnCheckRunner.dependenciesOverride = null
    }

    @Test
    fun whitelistModeOnlyWhenApprovedSitesAloneAreReachable() {
        ReachabilityStandIn.serve(OperatorWhitelistProbe.WHITELISTED_HOSTS)
        assertTrue(runBlocking { OperatorWhitelistProbe.probe() }.whitelistActive)

        // This is served after the whitelisted hosts. One reachable control host is expected to
        // clear whitelistActive.
        ReachabilityStandIn.serve(OperatorWhitelistProbe.CONTROL_HOSTS.take(1))
        assertFalse(runBlocking { OperatorWhitelistProbe.probe() }.whitelistActive)
    }

    @Test
    fun whitelistModeShowsTheBannerAndTheNarrativeNote() {
        VpnCheckRunner.dependenciesOverride = VpnCheckRunner.Dependencies(
            operatorWhitelistProbe = { OperatorWhitelistProbeResult(whitelistActive = true) },
        )
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.btnRunCheck).performClick()
        val deadline = System.currentTimeMillis() + 10_000
        // Keep pumping while the view model still runs or the activity has handled fewer events
        // than the view model emitted. Sleeping lets background work advance, and idle() runs what
        // it posted to the main looper. The 10-second deadline makes a hang fail instead of
        // stalling the suite.
        while (activity.viewModel.isRunning.value || activity.processedEventCount < activity.viewModel.scanEvents.value.events.size) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertTrue(activity.findViewById<View>(R.id.whitelistWarningBanner).isShown)
        val details = activity.findViewById<android.view.ViewGroup>(R.id.verdictDetailsContent)
        // Every child of verdictDetailsContent is cast to TextView, so any other view type there
        // would throw. The list doubles as the assertion message.
        val texts = (0 until details.childCount).map { (details.getChildAt(it) as TextView).text.toString() }
        assertTrue(texts.toString(), activity.getString(R.string.narrative_whitelist_note) in texts)
    }
}
