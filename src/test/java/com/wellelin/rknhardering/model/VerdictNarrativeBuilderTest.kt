/*
 * Checks that VerdictNarrativeBuilder hides every IP address in its output when privacyMode is
 * set, while keeping the row structure. The shared result carries a SOCKS5 proxy endpoint and a
 * direct IP that differs from the proxy IP. It also has a GeoIP fact and a routing finding whose
 * text holds both an IPv4 and an IPv6 address. The narrative is built once in open mode and once
 * masked, and the two are compared.
 */
package com.wellelin.rknhardering.model

import com.wellelin.rknhardering.checker.VerdictEngine
import com.wellelin.rknhardering.probe.ProxyEndpoint
import com.wellelin.rknhardering.probe.ProxyType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VerdictNarrativeBuilderTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * withVerdict runs when the test class is built, so the NOT_DETECTED passed below is replaced
     * by the engine's decision.
     */
    private val result = VerdictEngine.withVerdict(
        CheckResult(
            geoIp = CategoryResult("GeoIP", false, emptyList(), geoFacts = GeoIpFacts(ip = "203.0.113.9", countryCode = "NL")),
            ipComparison = IpComparisonResult(
                false, false, false, "",
                IpCheckerGroupResult("RU", false, "", "", emptyList()),
                IpCheckerGroupResult("NON_RU", false, "", "", emptyList()),
            ),
            directSigns = CategoryResult("", false, emptyList()),
            indirectSigns = CategoryResult(
                "",
                true,
                listOf(Finding("Host route to 198.51.100.20 and 2001:db8:5::1 outside the tunnel", detected = true, source = EvidenceSource.ROUTING)),
            ),
            locationSignals = CategoryResult("", false, emptyList()),
            bypassResult = BypassResult(
                proxyEndpoint = ProxyEndpoint("127.0.0.1", 1080, ProxyType.SOCKS5),
                directIp = "192.0.2.44",
                proxyIp = "203.0.113.9",
                bypassDetected = true,
            ),
            verdict = Verdict.NOT_DETECTED,
        ),
    )

    @Test
    fun privacyModeMasksEveryAddress() {
        // Open mode must show both the direct IP and the address inside the finding text. This
        // proves both reach the rows before masking is tested.
        val open = VerdictNarrativeBuilder.build(context, result, privacyMode = false)
        assertEquals(Verdict.DETECTED, result.verdict)
        assertEquals(ExposureStatus.PUBLIC_IP, open.exposureStatus)
        val openText = open.discoveredRows.joinToString { it.value }
        assertTrue(openText.contains("192.0.2.44"))
        assertTrue(openText.contains("198.51.100.20"))

        val masked = VerdictNarrativeBuilder.build(context, result, privacyMode = true)
        // Rows, reasons and explanation are joined, so an address left in any of them fails the
        // check.
        val maskedText = (masked.discoveredRows.map { it.value } + masked.reasonRows + masked.explanation).joinToString("\n")
        listOf("192.0.2.44", "203.0.113.9", "198.51.100.20", "2001:db8:5::1").forEach {
            assertFalse(it, maskedText.contains(it))
        }
        // The expected forms keep the first two IPv4 octets and the first two IPv6 groups, with
        // stars for the rest.
        assertTrue(maskedText.contains("192.0.*.*"))
        assertTrue(maskedText.contains("2001:db8:*"))
        // Masking changes values only: labels and their order stay the same.
        assertEquals(open.discoveredRows.map { it.label }, masked.discoveredRows.map { it.label })
    }
}
