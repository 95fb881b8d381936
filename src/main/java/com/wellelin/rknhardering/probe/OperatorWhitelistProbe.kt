package com.wellelin.rknhardering.probe

import com.wellelin.rknhardering.checker.DomainReachabilityChecker
import com.wellelin.rknhardering.customcheck.CustomDomain
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Tells whether the mobile operator is in whitelist mode, where only approved destinations get
 * through: the approved ones are reachable and none of the others is. When nothing is reachable
 * the connection is down rather than whitelisted.
 */
object OperatorWhitelistProbe {
    /** Russian services that operators keep open in whitelist mode. */
    internal val WHITELISTED_HOSTS = listOf("gosuslugi.ru", "ya.ru", "vk.com")

    /** Large foreign services that no such whitelist holds. */
    internal val CONTROL_HOSTS = listOf("www.google.com", "www.wikipedia.org", "github.com")

    suspend fun probe(): OperatorWhitelistProbeResult = coroutineScope {
        val whitelisted = WHITELISTED_HOSTS.map { async { reachable(it) } }
        val control = CONTROL_HOSTS.map { async { reachable(it) } }
        OperatorWhitelistProbeResult(whitelistActive = whitelisted.awaitAll().any { it } && control.awaitAll().none { it })
    }

    /** Reachable as the domain reachability check sees it: DNS, TCP and TLS all pass. */
    private suspend fun reachable(host: String): Boolean = DomainReachabilityChecker.reach(CustomDomain(host)).reachable
}
