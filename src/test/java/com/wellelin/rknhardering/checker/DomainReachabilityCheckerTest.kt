/*
 * Runs a full VpnCheckRunner scan over four domains. It checks that each domain is probed by DNS,
 * then TCP, then TLS, and that every step after the first failure is SKIPPED. ReachabilityStandIn
 * serves the first two hosts, StubNetwork refuses the third, and the fourth resolves to nothing.
 * The @After call stops ReachabilityStandIn for all four hosts.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.customcheck.CustomDomain
import com.wellelin.rknhardering.model.DomainReachabilityStepStatus.FAILED
import com.wellelin.rknhardering.model.DomainReachabilityStepStatus.OK
import com.wellelin.rknhardering.model.DomainReachabilityStepStatus.SKIPPED
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.ReachabilityStandIn
import stubs.StubNetwork

@RunWith(RobolectricTestRunner::class)
class DomainReachabilityCheckerTest {

    /** Served and in the certificate; served but not in it; refused; unknown to the hosts file. */
    private val hosts = listOf("youtube.com", "instagram.com", "refused.example", "blocked.invalid")

    @After
    fun stopStandIn() = ReachabilityStandIn.stop(hosts)

    @Test
    fun scanChecksEachDomainStepByStepAndStopsAtTheFailedStep() {
        // Only the first two hosts are served. Per the list comment, just youtube.com is in the
        // certificate, so instagram.com fails at TLS.
        ReachabilityStandIn.serve(hosts.take(2))
        StubNetwork.refuse(hosts[2])
        val settings = CheckSettings(reachabilityDomains = hosts.map { CustomDomain(it) })

        val result = runBlocking {
            VpnCheckRunner.run(RuntimeEnvironment.getApplication(), settings, ScanExecutionContext()) {}
        }

        // Maps each domain to its three step statuses in probe order, so one equality checks the
        // whole table.
        val steps = result.domainReachability.responses.associate { it.domain to listOf(it.dnsStatus, it.tcpStatus, it.tlsStatus) }
        assertEquals(
            mapOf(
                "youtube.com" to listOf(OK, OK, OK),
                "instagram.com" to listOf(OK, OK, FAILED),
                "refused.example" to listOf(OK, FAILED, SKIPPED),
                "blocked.invalid" to listOf(FAILED, SKIPPED, SKIPPED),
            ),
            steps,
        )
        // The last response is blocked.invalid, whose failed lookup is reported as NXDOMAIN.
        assertEquals("NXDOMAIN", result.domainReachability.responses.last().dnsError)
        // The same scan also fills in the operator whitelist probe result.
        assertNotNull(result.operatorWhitelistProbe)
    }
}
