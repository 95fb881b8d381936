/*
 * Tests CdnPullingChecker against CdnTraceStandIn, whose trace rows give each site an address, a
 * colo and a country. Before every test, all rows are reset to one address, colo DME and country
 * RU, and CdnTraceStandIn is restarted, which undoes any row an earlier test changed. The tests go
 * from every page answering alike, to one page missing, to pages disagreeing, and then add custom
 * targets.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.R
import com.wellelin.rknhardering.customcheck.CdnPullingConfig
import com.wellelin.rknhardering.customcheck.CustomCdnTarget
import com.wellelin.rknhardering.customcheck.ResponseMapping
import com.wellelin.rknhardering.network.DnsResolverConfig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.CdnTraceStandIn
import stubs.IpEchoStandIn
import stubs.StubNetwork
import stubs.StubNetwork.reply

@RunWith(RobolectricTestRunner::class)
class CdnPullingCheckerTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Runs the real check with default DNS settings and blocks until it completes.
     */
    private fun check(config: CdnPullingConfig = CdnPullingConfig()) =
        runBlocking { CdnPullingChecker.check(context, dnsConfig = DnsResolverConfig(), cdnPullingConfig = config) }

    @Before
    fun startStandIn() {
        CdnTraceStandIn.rows.keys.forEach { CdnTraceStandIn.rows[it] = listOf("95.24.0.10", "DME", "RU") }
        CdnTraceStandIn.start()
    }

    @Test
    fun allSomeOrDifferingPagesGiveFullPartialAndMixed() {
        val full = check()
        assertTrue(full.detected)
        assertEquals(context.getString(R.string.checker_cdn_pulling_summary_detected_full, "95.24.0.10"), full.summary)
        assertEquals(listOf("cloudflare.com", "rutracker.org"), full.responses.map { it.providerLabel })
        assertTrue(full.findings.joinToString { it.description }, full.findings.all { "colo: DME" in it.description })

        // With rutracker.org stopped, one page of two answers, which gives the partial summary
        // with 1 and 2.
        StubNetwork.stop("rutracker.org")
        val partial = check()
        assertTrue(partial.detected)
        assertEquals(context.getString(R.string.checker_cdn_pulling_summary_detected_partial, 1, 2, "95.24.0.10"), partial.summary)

        // One page now reports a different address and colo, which makes the result mixed: not
        // detected, but flagged for review.
        CdnTraceStandIn.rows["rutracker.org"] = listOf("185.170.10.20", "ARN", "SE")
        CdnTraceStandIn.start()
        val mixed = check()
        assertFalse(mixed.detected)
        assertTrue(mixed.needsReview)
    }

    @Test
    fun customTargetsJoinTheBuiltInOnesAndACertificateErrorIsNamed() {
        IpEchoStandIn.start()
        // Served, but outside the names the stand-ins' certificate covers.
        StubNetwork.serve("cdn.uncovered.example") { it.reply(200, "95.24.0.10", "text/plain") }
        // meduzaEnabled adds meduza.io between the built-in pages, and the custom targets follow
        // in the order given.
        val result = check(
            CdnPullingConfig(
                meduzaEnabled = true,
                customTargets = listOf(
                    CustomCdnTarget("echo", "https://ipv4.icanhazip.com", ResponseMapping()),
                    CustomCdnTarget("uncovered", "https://cdn.uncovered.example/", ResponseMapping()),
                ),
            ),
        )
        assertEquals(listOf("cloudflare.com", "meduza.io", "rutracker.org", "echo", "uncovered"), result.responses.map { it.providerLabel })
        assertEquals("95.24.0.10", result.responses.single { it.providerLabel == "echo" }.reportedIp)
        val uncovered = result.findings.single { it.description.startsWith("uncovered") }.description
        // Formatting the message with an empty argument and trimming it leaves only its fixed
        // part, so the check does not depend on the error detail.
        val tlsPrefix = context.getString(R.string.checker_cdn_pulling_error_tls_certificate, "").trim()
        assertTrue(uncovered, tlsPrefix in uncovered)
        // The failing custom target does not stop the result from being detected.
        assertTrue(result.detected)
    }
}
