/*
 * Tests the beta checks both as a whole and piece by piece under Robolectric. The runner's default
 * beta slot is called with a request built from CheckSettings, and its findings are grouped by
 * BetaChecksGrouping. The row parser, the privileged service's sanitiser and validator, the
 * evidence policy, the TLS canary, the ovpn observation and the native library's own rows are each
 * checked separately. Rows are key=value fields behind a version tag, joined by a separator the
 * parser splits on.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.R
import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.model.BetaCheckResult
import com.wellelin.rknhardering.model.BetaObservation
import com.wellelin.rknhardering.model.EvidenceConfidence
import com.wellelin.rknhardering.model.Finding
import com.wellelin.rknhardering.model.ObservationAuthority
import com.wellelin.rknhardering.model.ObservationPolarity
import com.wellelin.rknhardering.model.ProbeAvailability
import com.wellelin.rknhardering.probe.BetaProbeRowParser
import com.wellelin.rknhardering.probe.ParsedBetaProbeRow
import com.wellelin.rknhardering.probe.privileged.NativePrivilegedProbeEngine
import com.wellelin.rknhardering.probe.privileged.PrivilegedProbeRows
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.CanaryStandIn
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class BetaChecksTest {

    private val context = RuntimeEnvironment.getApplication()

    /** The runner's beta slot as the app fills it. */
    private fun check(settings: CheckSettings) = runBlocking {
        // A fresh Dependencies() supplies the real beta checks, and a new ScanExecutionContext is
        // made for every call. runBlocking holds the test thread until the check finishes.
        VpnCheckRunner.Dependencies().betaChecks.check(
            BetaChecksRequest(context, settings.beta, settings.resolverConfig, settings.networkRequestsEnabled, ScanExecutionContext()),
        )
    }

    @Test
    fun betaOnGivesObservationsGroupedIntoSectionsAndOffGivesDisabled() {
        // With beta enabled, the findings must group into at least an overview section and an
        // Android profile section, and must include the coverage finding.
        val on = check(CheckSettings(beta = BetaCheckSettings(enabled = true)))
        val sections = BetaChecksGrouping.sections(on.category.findings)
        assertTrue(sections.toString(), sections.any { it.group == BetaDisplayGroup.OVERVIEW })
        assertTrue(sections.toString(), sections.any { it.group == BetaDisplayGroup.ANDROID_PROFILE })
        assertTrue(on.category.findings.any { it.checkId == "beta.coverage" })
        // Robolectric never calls the network callbacks back, so the epoch monitor's bootstrap times out: the
        // attempt counts as moved, is retried once, and its network observations are downgraded to RACE.
        assertEquals(1, on.networkEpochRetryCount)
        assertEquals(ProbeAvailability.RACE, on.category.findings.single { it.checkId == "beta.socket_identity" }.availability)

        // Default CheckSettings leaves beta off, which must give a result equal to
        // BetaCheckResult.disabled().
        assertEquals(BetaCheckResult.disabled(), check(CheckSettings()))
    }

    @Test
    fun rowsWithABadSeparatorDuplicateKeysOrTooManyFieldsAreMalformed() {
        // Builds a row from the version tag, the xfrm check field, the status field and any extra
        // fields, all joined by the separator the parser expects.
        fun row(vararg fields: String) = (listOf("beta_v1", "check=xfrm", "status=available") + fields).joinToString("\u001F")
        assertEquals(ProbeAvailability.AVAILABLE, BetaProbeRowParser.parse(arrayOf(row("states=2")), "xfrm").availability)
        // Each row is malformed for a single reason: a pipe as separator, the states key given
        // twice, or 64 extra fields on top of the three fixed ones.
        val malformed = listOf(
            arrayOf("beta_v1|check=xfrm|status=available"),
            arrayOf(row("states=2", "states=3")),
            arrayOf(row(*Array(64) { "k$it=v" })),
        )
        // The row text is the assertion message, so a failure names the offending row.
        malformed.forEach { assertEquals(it[0], ProbeAvailability.MALFORMED_RESPONSE, BetaProbeRowParser.parse(it, "xfrm").availability) }
        // The privileged service's rows pass its own check only with the separator the parser splits on.
        val sanitized = PrivilegedProbeRows.sanitize(arrayOf(row("states=2", "secret=x")), listOf("xfrm"))
        assertTrue(PrivilegedProbeRows.validate(sanitized, setOf("xfrm")))
        // After sanitising with xfrm as the allowed check, the parsed fields keep check, status
        // and states, and secret=x is gone.
        assertEquals(mapOf("check" to "xfrm", "status" to "available", "states" to "2"), BetaProbeRowParser.parse(sanitized, "xfrm").fields)
    }

    @Test
    fun onlyVpnBinderAndTunFdReachDetectedAndOnlyWithTwoAgreeingSamples() {
        // Builds a positive, available, high-confidence observation from the check's registry
        // definition and evaluates it with a repeat validation of the given sample count. The
        // authority is the first hard authority, otherwise the expected one, otherwise
        // KERNEL_QUERY. The observation and the context share epoch e1, and the registry lookup
        // throws if the id is unknown.
        fun evaluate(checkId: String, samples: Int): Finding {
            val definition = BetaCheckRegistry.get(checkId)!!
            val observation = BetaObservation(
                checkId = checkId,
                source = definition.source,
                availability = ProbeAvailability.AVAILABLE,
                polarity = ObservationPolarity.POSITIVE,
                authority = definition.hardAuthorities.firstOrNull() ?: definition.expectedAuthority ?: ObservationAuthority.KERNEL_QUERY,
                confidence = EvidenceConfidence.HIGH,
                independenceGroup = definition.independenceGroup,
                detectionDomain = definition.detectionDomain,
                observedAtElapsedMs = 0,
                networkEpochId = "e1",
            )
            val repeat = mapOf(checkId to BetaRepeatValidation(samples, classificationsMatch = true, epochStable = true))
            return BetaEvidencePolicy.evaluate(observation, BetaEvaluationContext("e1", repeat)).finding
        }
        // vpn_binder and tun_fd each need two agreeing samples to be detected, while
        // socket_identity stays undetected even with two.
        listOf("beta.vpn_binder", "beta.tun_fd").forEach { id ->
            assertTrue(id, evaluate(id, samples = 2).detected)
            assertFalse(id, evaluate(id, samples = 1).detected)
        }
        assertFalse(evaluate("beta.socket_identity", samples = 2).detected)
    }

    @Test
    fun canaryAgainstItsStandInFillsDnsAndTransportAndAPinMismatchFlagsInterception() {
        // Aggressive mode is on for both canary runs.
        val aggressive = CheckSettings(beta = BetaCheckSettings(enabled = true, aggressive = true))
        CanaryStandIn.start()
        val pinned = check(aggressive).category.findings.associateBy { it.checkId }
        // Facts hold strings, so the booleans are compared as the text true and false.
        assertEquals("true", pinned.getValue("beta.dns_netid").facts["comparable"])
        assertEquals("true", pinned.getValue("beta.transport_matrix").facts["comparable"])
        assertEquals("false", pinned.getValue("beta.tls_interception").facts["pin_mismatch"])

        // After a restart with an explicit pin, the next run must report pin_mismatch as true and
        // use the mismatch description.
        CanaryStandIn.start(pin = "sha256/" + Base64.getEncoder().encodeToString(ByteArray(32)))
        val intercepted = check(aggressive).category.findings.single { it.checkId == "beta.tls_interception" }
        assertEquals("true", intercepted.facts["pin_mismatch"])
        assertEquals(context.getString(R.string.beta_canary_tls_mismatch), intercepted.description)
    }

    @Test
    fun ovpnIsCleanOnlyWhenTheProbeCountedNoInterface() {
        // Builds the ovpn observation from a parsed, available row plus any extra fields, at epoch
        // e1 and time 0, and returns only its polarity.
        fun polarity(vararg fields: Pair<String, String>) = KernelBetaChecker.ovpnObservation(
            context,
            ParsedBetaProbeRow("ovpn_genl", ProbeAvailability.AVAILABLE, mapOf("check" to "ovpn_genl", "status" to "available", *fields)),
            "e1",
            0,
        ).polarity
        // An interfaces count of zero gives an authoritative negative; a row without an interfaces
        // field must not.
        assertEquals(ObservationPolarity.AUTHORITATIVE_NEGATIVE, polarity("interfaces" to "0"))
        assertNotEquals(ObservationPolarity.AUTHORITATIVE_NEGATIVE, polarity())
    }

    @Test
    fun theLibrarysOwnRowsAreReadByTheirCheckersAndPassThePrivilegedSanitiser() = runBlocking {
        val execution = ScanExecutionContext()
        // This JVM holds no TUN descriptor, and the library looked at every one it has.
        assertEquals(ObservationPolarity.AUTHORITATIVE_NEGATIVE, KernelBetaChecker.checkTunOnly(context, "e1", 0, execution).polarity)
        // No observation from the hook timing checker may come back as a malformed response.
        VpnHideHookTimingBetaChecker.check(context, 0, execution).forEach {
            assertNotEquals(it.facts.toString(), ProbeAvailability.MALFORMED_RESPONSE, it.availability)
        }
        // As root the kernel answers, else it refuses: either way a row the privileged service may hand on.
        val signal = execution.cancellationSignal
        // The xfrm and bpfNetfilter rows come straight from the native engine. Each must pass the
        // same validation the privileged service applies, for the check ids it covers.
        assertTrue(PrivilegedProbeRows.validate(NativePrivilegedProbeEngine.xfrm(false, signal), setOf("xfrm")))
        assertTrue(PrivilegedProbeRows.validate(NativePrivilegedProbeEngine.bpfNetfilter(signal), setOf("cgroup_bpf", "bpf_netd", "netfilter_path")))
    }
}
