/*
 * Supplies a public-IP fetch taking a URL, timeout, resolver and optional forced address family.
 * It delegates directly to PublicIpClient.fetchIp and adds the scan execution context.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.probe.PublicIpClient
import java.net.InetAddress

/**
 * Default fetch of a public IP via [PublicIpClient].
 */
internal object IpComparisonCheckerFetchIpWithRetriesClosure2 :
    (String, Int, DnsResolverConfig, Class<out InetAddress>?) -> Result<String> {

    /**
     * The execution context is looked up on each call, not when the object is created.
     */
    override fun invoke(
        url: String,
        timeoutMs: Int,
        resolver: DnsResolverConfig,
        forcedFamily: Class<out InetAddress>?,
    ): Result<String> = PublicIpClient.fetchIp(
        url = url,
        timeoutMs = timeoutMs,
        resolverConfig = resolver,
        forcedFamily = forcedFamily,
        executionContext = ScanExecutionContext.currentOrDefault(),
    )
}
