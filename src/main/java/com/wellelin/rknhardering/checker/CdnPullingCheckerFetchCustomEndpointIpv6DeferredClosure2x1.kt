/*
 * Wraps the custom target's IPv6 fetch as a suspend function of a CoroutineScope, the shape async
 * takes as its block, so it can run at the same time as the IPv4 request.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.customcheck.CustomCdnTarget
import com.wellelin.rknhardering.network.DnsResolverConfig
import kotlinx.coroutines.CoroutineScope
import java.net.Inet6Address

/** The custom target's IPv6 request: fetchBodyWithRetries told to prefer IPv6 addresses. */
internal class CdnPullingCheckerFetchCustomEndpointIpv6DeferredClosure2x1(
    private val target: CustomCdnTarget,
    private val timeoutMs: Int,
    private val resolverConfig: DnsResolverConfig,
) : suspend (CoroutineScope) -> Result<String> {
    /**
     * Hands back the Result of fetchBodyWithRetries unchanged, with the default fetcher; the retry
     * and the IPv6 preference happen there, and the scope argument plays no part.
     */
    override suspend fun invoke(scope: CoroutineScope): Result<String> = CdnPullingChecker.fetchBodyWithRetries(
        url = target.url,
        timeoutMs = timeoutMs,
        resolverConfig = resolverConfig,
        preferredAddressFamily = Inet6Address::class.java,
    )
}
