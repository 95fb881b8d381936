package com.wellelin.rknhardering.checker

import java.net.InetAddress
import kotlinx.coroutines.CoroutineScope

/**
 * The blocking lookup behind the DNS step: every address the system resolver gives, as text.
 * An unknown name throws UnknownHostException, which the step reports as NXDOMAIN.
 */
internal class DomainReachabilityCheckerResolveDnsResultClosure2x1x1(
    private val domain: String,
) : suspend (CoroutineScope) -> List<String> {
    override suspend fun invoke(scope: CoroutineScope): List<String> =
        InetAddress.getAllByName(domain).mapNotNull { it.hostAddress }
}
