/*
 * Adapts CdnPullingClient.fetchBody to a four-argument function, passing the URL, timeout,
 * resolver config and preferred address family through by name.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.probe.CdnPullingClient
import java.net.InetAddress

/**
 * Parameter order is url, timeout, resolver, family; callers pass them positionally in that order.
 */
internal object CdnPullingCheckerFetchBodyWithRetriesClosure2 :
    (String, Int, DnsResolverConfig, Class<out InetAddress>?) -> Result<String> {
    override fun invoke(
        url: String,
        timeout: Int,
        resolver: DnsResolverConfig,
        family: Class<out InetAddress>?,
    ): Result<String> =
        CdnPullingClient.fetchBody(
            url = url,
            timeoutMs = timeout,
            resolverConfig = resolver,
            preferredAddressFamily = family,
        )
}
