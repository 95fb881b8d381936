/*
 * Checks IpComparisonChecker against IpEchoStandIn. IpEchoStandIn's addresses map holds the
 * address that the RU and NON_RU sides see, and its requests counter counts the requests it
 * receives. Each test starts with both sides seeing one address. The tests then change the
 * addresses or the config and compare the RU and non-RU response groups, the error flag and, for a
 * disabled config, the request count.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.customcheck.CustomIpEndpoint
import com.wellelin.rknhardering.customcheck.EndpointScope
import com.wellelin.rknhardering.customcheck.IpComparisonConfig
import com.wellelin.rknhardering.customcheck.ResponseMapping
import com.wellelin.rknhardering.customcheck.ResponseType
import com.wellelin.rknhardering.customcheck.mapper.MappingField
import com.wellelin.rknhardering.model.IpCheckerScope
import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.probe.PublicIpClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.IpEchoStandIn

@RunWith(RobolectricTestRunner::class)
class IpComparisonCheckerTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun check(config: IpComparisonConfig = IpComparisonConfig()) =
        runBlocking { IpComparisonChecker.check(context, DnsResolverConfig(), config) }

    /**
     * putAll overwrites both scope entries, so a later call replaces the addresses set in
     * startStandIn.
     */
    private fun sidesSee(ru: String, nonRu: String) = IpEchoStandIn.addresses.putAll(mapOf("RU" to ru, "NON_RU" to nonRu))

    @Before
    fun startStandIn() {
        IpEchoStandIn.start()
        // Both sides see the same address by default, which is the clean case.
        sidesSee("95.24.0.10", "95.24.0.10")
    }

    @Test
    fun oneAddressOnBothSidesIsCleanAndTwoAreFlagged() {
        val same = check()
        assertFalse(same.detected || same.needsReview || same.hasError)
        // mapNotNull drops responses without an IP, and distinct collapses all the RU checkers to
        // their one shared address.
        assertEquals(listOf("95.24.0.10"), same.ruGroup.responses.mapNotNull { it.ip }.distinct())

        // Different addresses per side make the split, which counts as detected.
        sidesSee("95.24.0.10", "185.170.10.20")
        val split = check()
        assertTrue(split.detected)
        assertEquals(listOf("185.170.10.20"), split.nonRuGroup.responses.mapNotNull { it.ip }.distinct())
    }

    @Test
    fun ipv6ErrorIsIgnoredOnlyWhenTheNameHasNoIpv6Record() {
        // Here the Yandex IPv6 checker fails while its name has no IPv6 record, so its error is
        // marked as ignored.
        val ipv6 = check().ruGroup.responses.single { it.label == "Yandex IPv6" }
        assertTrue(ipv6.error != null && ipv6.ipv6Records.isEmpty() && ipv6.ipv6ErrorIgnored)

        // Given a diagnostic with one IPv6 record, the same URL and a timeout error are not
        // ignored.
        val withRecord = PublicIpClient.DnsDiagnostic(emptyList(), listOf("2001:db8::1"))
        assertFalse(IpComparisonChecker.shouldIgnoreIpv6Error(ipv6.url, "connect timed out", withRecord))
    }

    @Test
    fun customEndpointsAreReadThroughTheirMappingAndFailuresReported() {
        // A JSON mapping that reads the IP field from the key "ip".
        val json = ResponseMapping(ResponseType.JSON, mapOf(MappingField.IP to "ip"))
        val config = IpComparisonConfig(
            builtinRuCheckersEnabled = false,
            builtinNonRuCheckersEnabled = false,
            customEndpoints = listOf(
                CustomIpEndpoint("own json", "https://api6.ipify.org/?format=json", EndpointScope.RU, json),
                CustomIpEndpoint("gone", "https://echo.invalid/", EndpointScope.NON_RU, json),
            ),
        )

        val result = check(config)

        // With the built-in checkers off, each group holds only its one custom endpoint.
        assertEquals("95.24.0.10", result.ruGroup.responses.single().ip)
        val failed = result.nonRuGroup.responses.single()
        // The failing endpoint still yields a response, with no IP, an error and its configured
        // NON_RU scope.
        assertTrue(failed.ip == null && failed.error != null && failed.scope == IpCheckerScope.NON_RU)
        assertTrue(result.hasError)
    }

    @Test
    fun disabledConfigSendsNoRequest() {
        // The counter is read before the check, so equality afterwards shows that no request was
        // sent.
        val before = IpEchoStandIn.requests.get()

        val result = check(IpComparisonConfig(enabled = false))

        assertEquals(before, IpEchoStandIn.requests.get())
        assertTrue(result.ruGroup.responses.isEmpty() && result.nonRuGroup.responses.isEmpty())
    }
}
