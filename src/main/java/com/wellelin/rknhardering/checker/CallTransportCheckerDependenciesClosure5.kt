/*
 * Looks for a local SOCKS5 proxy by scanning only the popular ports with a new ProxyScanner,
 * returning the endpoint found or null.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.probe.ProxyEndpoint
import com.wellelin.rknhardering.probe.ProxyScanner
import com.wellelin.rknhardering.probe.ProxyType
import com.wellelin.rknhardering.probe.ScanMode

/**
 * Default proxy discovery: scans popular ports for an open SOCKS5 endpoint.
 */
internal class CallTransportCheckerDependenciesClosure5 : suspend () -> ProxyEndpoint? {
    /**
     * No found callback is given and progress updates are dropped, so callers only see the final
     * endpoint.
     */
    override suspend fun invoke(): ProxyEndpoint? = ProxyScanner().findOpenProxyEndpoint(
        mode = ScanMode.POPULAR_ONLY,
        onProxyEndpointFound = null,
        onProgress = { },
        expectedProxyType = ProxyType.SOCKS5,
    )
}
