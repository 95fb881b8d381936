/*
 * Fetches an endpoint's URL via CdnPullingChecker.fetchBodyWithRetries with Inet4Address as the
 * preferred address family, using the timeout and resolver config captured at construction.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.network.DnsResolverConfig
import kotlinx.coroutines.CoroutineScope
import java.net.Inet4Address

internal class CdnPullingCheckerFetchBuiltinEndpointIpv4DeferredClosure2x1(
    private val endpoint: CdnPullingChecker.EndpointSpec,
    private val timeoutMs: Int,
    private val resolverConfig: DnsResolverConfig,
) : suspend (CoroutineScope) -> Result<String> {
    /**
     * The Result is returned as is, so a failed fetch reaches the caller as a value, not a thrown
     * exception.
     */
    override suspend fun invoke(scope: CoroutineScope): Result<String> = CdnPullingChecker.fetchBodyWithRetries(
        url = endpoint.url,
        timeoutMs = timeoutMs,
        resolverConfig = resolverConfig,
        preferredAddressFamily = Inet4Address::class.java,
    )
}
