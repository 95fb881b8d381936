/*
 * Checks RttTriangulationChecker and IcmpSpoofingChecker with their ping dependency replaced, so
 * the verdicts rest on chosen round trips and reply counts rather than on the network. Both
 * checkers take a RttTriangulationChecker.Dependencies override, and clearOverrides resets both
 * after each test. The first finding of each result is its summary text, which the tests compare
 * with the app's string resources.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.R
import com.wellelin.rknhardering.customcheck.IcmpSpoofingConfig
import com.wellelin.rknhardering.customcheck.IcmpTarget
import com.wellelin.rknhardering.customcheck.RttTriangulationConfig
import com.wellelin.rknhardering.model.CategoryResult
import com.wellelin.rknhardering.model.GeoIpFacts
import com.wellelin.rknhardering.network.DnsResolverConfig
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** RTT triangulation and ICMP spoofing over pings that their own dependencies answer. */
@RunWith(RobolectricTestRunner::class)
class PingChecksTest {

    private val context = RuntimeEnvironment.getApplication()

    @After
    fun clearOverrides() {
        RttTriangulationChecker.dependenciesOverride = null
        IcmpSpoofingChecker.dependenciesOverride = null
    }

    /** Every host answers every ping in the round trip [rttOf] gives it. */
    private fun rtt(geoFacts: GeoIpFacts?, rttOf: (String) -> Double): CategoryResult = runBlocking {
        // The ping lambda ignores its last two arguments and returns count replies out of count
        // sent, each with the RTT that rttOf gives that host.
        RttTriangulationChecker.dependenciesOverride = RttTriangulationChecker.Dependencies(
            ping = { host, count, _, _ -> PingResult("192.0.2.1", count, count, List(count) { rttOf(host) }) },
        )
        RttTriangulationChecker.check(RttTriangulationConfig(), context, geoFacts, DnsResolverConfig())
    }

    private fun summary(result: CategoryResult) = result.findings.first().description

    @Test
    fun rttFlagsAForeignGroupNearerThanTheHomeOneAndNeedsAHomeCountry() {
        val ru = GeoIpFacts(countryCode = "RU")
        val home = RttTriangulationChecker.RU_TARGETS

        // Home targets at 15 ms and all others at 60 ms: home is nearer, so the result is clean.
        val clean = rtt(ru) { if (it in home) 15.0 else 60.0 }
        assertEquals(context.getString(R.string.checker_rtt_summary_clean), summary(clean))
        assertFalse(clean.detected || clean.needsReview)

        // Home at 140 ms and the rest at 45 ms: a foreign group is nearer, so the result is
        // detected and at least one evidence item is detected.
        val flagged = rtt(ru) { if (it in home) 140.0 else 45.0 }
        assertEquals(context.getString(R.string.checker_rtt_summary_detected), summary(flagged))
        assertTrue(flagged.detected && flagged.evidence.any { it.detected })

        // Without geo facts there is no home country to compare against. Equal RTTs then give an
        // inconclusive summary that needs review.
        val unknown = rtt(null) { 15.0 }
        assertEquals(context.getString(R.string.checker_rtt_summary_inconclusive), summary(unknown))
        assertTrue(unknown.needsReview && !unknown.detected)
    }

    /** One custom blocked target and one custom control target, answered by [ping]. */
    private fun icmp(ping: (IcmpTarget) -> PingResult): CategoryResult = runBlocking {
        // The control target is labelled Control and marked isControl; the too-fast evidence below
        // names it by that label.
        val targets = listOf(IcmpTarget("blocked.example"), IcmpTarget("control.example", "Control", isControl = true))
        IcmpSpoofingChecker.dependenciesOverride = RttTriangulationChecker.Dependencies(
            ping = { host, _, _, _ -> ping(targets.first { it.host == host }) },
        )
        // Built-in targets are off, so only these two targets are pinged.
        IcmpSpoofingChecker.check(context, DnsResolverConfig(), IcmpSpoofingConfig(builtinTargetsEnabled = false, customTargets = targets))
    }

    @Test
    fun icmpFlagsABlockedReplyAndATooFastControlAndCannotTellWithoutReplies() {
        // Three pings sent and none received.
        val silent = PingResult("192.0.2.1", 3, 0, emptyList())

        // The blocked target answers 2 of 3 pings, which counts as a blocked reply and is named in
        // the single evidence item.
        val blockedReplied = icmp { if (it.isControl) PingResult("192.0.2.2", 3, 3, listOf(40.0, 41.0, 42.0)) else
            PingResult("192.0.2.1", 3, 2, listOf(60.0, 61.0)) }
        assertEquals(context.getString(R.string.checker_icmp_summary_blocked_replied), summary(blockedReplied))
        assertTrue(blockedReplied.detected && "blocked.example" in blockedReplied.evidence.single().description)

        // A control that answers in under a millisecond is flagged as too fast while the blocked
        // target stays silent.
        val tooFast = icmp { if (it.isControl) PingResult("192.0.2.2", 3, 3, listOf(0.3, 0.2, 0.4)) else silent }
        assertEquals(context.getString(R.string.checker_icmp_summary_control_too_fast), summary(tooFast))
        assertTrue(tooFast.detected && "Control" in tooFast.evidence.single().description)

        // With no reply from either target nothing can be told, so the result needs review with no
        // detection and no evidence.
        val noReplies = icmp { silent }
        assertEquals(context.getString(R.string.checker_icmp_summary_inconclusive), summary(noReplies))
        assertTrue(noReplies.needsReview && !noReplies.detected && noReplies.evidence.isEmpty())
    }
}
