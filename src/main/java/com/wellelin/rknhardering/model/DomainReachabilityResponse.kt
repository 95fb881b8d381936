/*
 * Holds one domain's outcome from staged DNS, TCP and TLS checks and derives verdicts from the
 * three step statuses. TCP and TLS default to SKIPPED, and the expected flags say which steps
 * ought to succeed.
 */
package com.wellelin.rknhardering.model

data class DomainReachabilityResponse(
    val domain: String,
    val label: String,
    val dnsStatus: DomainReachabilityStepStatus,
    val dnsError: String? = null,
    val resolvedIps: List<String> = emptyList(),
    val tcpStatus: DomainReachabilityStepStatus = DomainReachabilityStepStatus.SKIPPED,
    val tcpError: String? = null,
    val tlsStatus: DomainReachabilityStepStatus = DomainReachabilityStepStatus.SKIPPED,
    val tlsError: String? = null,
    val expectedDnsAvailable: Boolean = true,
    val expectedTcpAvailable: Boolean = true,
    val expectedTlsAvailable: Boolean = true,
) {
    val reachable: Boolean
        get() = dnsStatus == DomainReachabilityStepStatus.OK &&
            tcpStatus == DomainReachabilityStepStatus.OK &&
            tlsStatus == DomainReachabilityStepStatus.OK

    /**
     * A SKIPPED step counts as neither OK nor FAILED, so a response can be neither reachable nor
     * blocked.
     */
    val blocked: Boolean
        get() = dnsStatus == DomainReachabilityStepStatus.FAILED ||
            tcpStatus == DomainReachabilityStepStatus.FAILED ||
            tlsStatus == DomainReachabilityStepStatus.FAILED

    /**
     * Reports the first failed stage in DNS, TCP, TLS order, so a DNS failure wins even if TCP
     * also failed.
     */
    val blockStage: String?
        get() = when {
            dnsStatus == DomainReachabilityStepStatus.FAILED -> "DNS"
            tcpStatus == DomainReachabilityStepStatus.FAILED -> "TCP"
            tlsStatus == DomainReachabilityStepStatus.FAILED -> "TLS"
            else -> null
        }

    val matchesExpectation: Boolean
        get() {
            val dnsMatches = (dnsStatus == DomainReachabilityStepStatus.OK) == expectedDnsAvailable
            // TCP is not judged when DNS failed, and TLS is judged only when TCP was OK. Example:
            // DNS FAILED with expectedDnsAvailable false matches whatever TCP and TLS hold.
            val tcpMatches = dnsStatus == DomainReachabilityStepStatus.FAILED || ((tcpStatus == DomainReachabilityStepStatus.OK) == expectedTcpAvailable)
            val tlsMatches = tcpStatus != DomainReachabilityStepStatus.OK || ((tlsStatus == DomainReachabilityStepStatus.OK) == expectedTlsAvailable)
            return dnsMatches && tcpMatches && tlsMatches
        }
}
