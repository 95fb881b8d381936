/*
 * Resolves one domain as a step of a reachability check and turns every outcome into a StepResult:
 * OK carrying the addresses, or FAILED with a short reason. The lookup itself is delegated to
 * DomainReachabilityCheckerResolveDnsResultClosure2x1x1, run on the IO dispatcher inside a
 * timeout.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.model.DomainReachabilityStepStatus
import java.net.UnknownHostException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

internal class DomainReachabilityCheckerResolveDnsClosure2(
    private val domain: String,
) : suspend (CoroutineScope) -> DomainReachabilityChecker.StepResult {

    override suspend fun invoke(scope: CoroutineScope): DomainReachabilityChecker.StepResult {
        return try {
            // A null result means the lookup did not finish within the timeout.
            val addresses = withTimeoutOrNull(8000) {
                // The lookup runs on Dispatchers.IO under an 8000 ms limit, and a lookup that
                // exceeds it is reported as "DNS timeout".
                withContext(Dispatchers.IO, DomainReachabilityCheckerResolveDnsResultClosure2x1x1(domain))
            } ?: return DomainReachabilityChecker.StepResult(DomainReachabilityStepStatus.FAILED, "DNS timeout")

            // An empty address list gets the same "NXDOMAIN" reason as UnknownHostException.
            if (addresses.isEmpty()) {
                return DomainReachabilityChecker.StepResult(DomainReachabilityStepStatus.FAILED, "NXDOMAIN")
            }
            DomainReachabilityChecker.StepResult(DomainReachabilityStepStatus.OK, dnsAddresses = addresses)
        } catch (e: UnknownHostException) {
            DomainReachabilityChecker.StepResult(DomainReachabilityStepStatus.FAILED, "NXDOMAIN")
        } catch (e: Exception) {
            // If the exception has no message, its class name is used.
            DomainReachabilityChecker.StepResult(DomainReachabilityStepStatus.FAILED, e.message ?: e.javaClass.simpleName)
        }
    }
}
