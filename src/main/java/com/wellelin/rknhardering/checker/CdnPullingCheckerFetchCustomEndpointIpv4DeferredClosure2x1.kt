/*
 * Wraps the custom target's IPv4 fetch as a suspend function of a CoroutineScope, the shape async
 * takes as its block, so the custom-endpoint fetch can start it next to its IPv6 twin.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.customcheck.CustomCdnTarget
import com.wellelin.rknhardering.network.DnsResolverConfig
import kotlinx.coroutines.CoroutineScope
import java.net.Inet4Address

/** The custom target's IPv4 request: fetchBodyWithRetries told to prefer IPv4 addresses. */
internal class CdnPullingCheckerFetchCustomEndpointIpv4DeferredClosure2x1(
    private val target: CustomCdnTarget,
    private val timeoutMs: Int,
    private val resolverConfig: DnsResolverConfig,
) : suspend (CoroutineScope) -> Result<String> {
    /**
     * Returns the Result of fetchBodyWithRetries as is, with the default fetcher; the retry and
     * the IPv4 preference happen there, and the scope argument plays no part.
     */
    override suspend fun invoke(scope: CoroutineScope): Result<String> = CdnPullingChecker.fetchBodyWithRetries(
        url = target.url,
        timeoutMs = timeoutMs,
        resolverConfig = resolverConfig,
        preferredAddressFamily = Inet4Address::class.java,
    )
}
