/*
 * Runs GeoIpChecker against GeoIpStandIn, which answers each built-in GeoIP host from a table,
 * under Robolectric so that string resources resolve. Each test first registers the host handlers
 * and resets the caller address and the failure flag. GeoIpStandIn is a shared object, so these
 * settings would otherwise carry over from one test to the next. The tests cover the rows and
 * verdict of a full check, the case where every provider fails, a disabled config, the majority
 * merge of answers, and reading a custom provider through its field mapping.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.R
import com.wellelin.rknhardering.checker.GeoIpChecker.GeoSnapshot
import com.wellelin.rknhardering.checker.GeoIpChecker.ProviderSnapshot
import com.wellelin.rknhardering.customcheck.CustomGeoIpProvider
import com.wellelin.rknhardering.customcheck.GeoIpConfig
import com.wellelin.rknhardering.customcheck.ResponseMapping
import com.wellelin.rknhardering.customcheck.ResponseType
import com.wellelin.rknhardering.customcheck.mapper.MappingField
import com.wellelin.rknhardering.network.DnsResolverConfig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.GeoIpStandIn

@RunWith(RobolectricTestRunner::class)
class GeoIpCheckerTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Runs the suspending check on the test thread. The first two tests use the default
     * GeoIpConfig.
     */
    private fun check(config: GeoIpConfig = GeoIpConfig()) =
        runBlocking { GeoIpChecker.check(context, DnsResolverConfig(), config) }

    @Before
    fun startStandIn() {
        // Each call registers a handler per host again, which replaces the previous one, so
        // starting before every test is allowed.
        GeoIpStandIn.start()
        // Requests that name no address come from a loopback caller that no table row holds, so
        // they are answered for this address. The expected country, ISP and ASN rows below depend
        // on it.
        GeoIpStandIn.callerAddress = "185.170.10.20"
        // Reset here because another test sets it and the object outlives each test.
        GeoIpStandIn.unavailable = false
    }

    @Test
    fun checkGivesTheAgreedRowsAndFindsAForeignAddress() {
        val result = check()

        val texts = result.findings.map { it.description }
        assertTrue(texts.toString(), "Country: Netherlands / NL" in texts)
        assertTrue(texts.toString(), "ISP: Hosting Exit B.V." in texts)
        assertTrue(texts.toString(), "ASN: AS60000" in texts)
        assertTrue(result.detected)
        // single throws unless exactly one finding is detected, so this also proves that there is
        // only one.
        assertTrue(result.findings.single { it.detected }.description == context.getString(R.string.checker_geo_foreign_ip_yes))
        assertEquals("185.170.10.20", result.geoFacts?.ip)
        assertTrue(result.geoFacts!!.isHosting && result.geoFacts!!.isProxy)
    }

    @Test
    fun everyBuiltinProviderFailingGivesTheNoProviderResult() {
        GeoIpStandIn.unavailable = true

        val result = check()

        assertEquals(context.getString(R.string.checker_geo_error_no_provider), result.findings.first().description)
        // The expected count is one error per host plus one: six for the five hosts.
        assertEquals(GeoIpStandIn.hosts.size + 1, result.findings.count { it.isError })
        assertNull(result.geoFacts)
    }

    @Test
    fun disabledConfigSendsNoRequest() {
        // The counter is shared across tests, so only its change across this call matters.
        val before = GeoIpStandIn.requests.get()

        val result = check(GeoIpConfig(enabled = false))

        assertEquals(before, GeoIpStandIn.requests.get())
        assertEquals(false, result.geoFacts?.enabled)
        assertTrue(result.findings.isEmpty())
    }

    @Test
    fun mergePrefersTheValueMostProvidersGive() {
        fun answer(provider: String, countryCode: String, isp: String) =
            ProviderSnapshot(provider, GeoSnapshot("203.0.113.7", countryCode = countryCode, isp = isp))
        // The detected answer says NL and Exit A. The others say DE, de, Exit B and Exit A, and
        // the last one failed with no snapshot.
        val detected = answer("ipapi.is", "NL", "Exit A")

        val merged = GeoIpChecker.mergeSnapshots(
            detected,
            listOf(answer("iplocate.io", "DE", "Exit B"), answer("ipquery.io", "de", "Exit A"), ProviderSnapshot("ipbot.com", null, "HTTP 503")),
        )

        // DE and de together outnumber NL two to one. The detected answer is not preferred.
        assertEquals("DE", merged.countryCode)
        // Exit A comes from the detected answer and one other, against one Exit B.
        assertEquals("Exit A", merged.isp)
    }

    @Test
    fun customProviderIsReadThroughItsMapping() {
        val provider = CustomGeoIpProvider(
            label = "own",
            url = "https://api.ipquery.io/{ip}?format=json",
            responseMapping = ResponseMapping(
                ResponseType.JSON,
                mapOf(
                    MappingField.COUNTRY_CODE to "location.country_code",
                    MappingField.ASN to "isp.asn",
                    MappingField.IS_HOSTING to "risk.is_datacenter",
                ),
            ),
        )

        // Fetches this one provider on its own, outside a full check. The address passed here
        // fills the URL's {ip} placeholder.
        val answer = runBlocking { GeoIpChecker.fetchCustomProvider(DnsResolverConfig(), "176.9.40.50", provider, 5000) }

        val snapshot = answer.snapshot!!
        // Each expected value is read along one of the three mapped JSON paths. The address itself
        // is expected to come back as the snapshot's ip.
        assertEquals(listOf("176.9.40.50", "DE", "AS24940", true), listOf(snapshot.ip, snapshot.countryCode, snapshot.asn, snapshot.isHosting))
    }
}
