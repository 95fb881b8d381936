/*
 * Rejects listeners on the proxy endpoint's own port, without comparing hosts, so the port number
 * alone decides.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.probe.LocalSocketListener
import com.wellelin.rknhardering.probe.ProxyEndpoint

internal class CallTransportCheckerFindReusableProxyUdpRelaysClosure3(
    private val proxyEndpoint: ProxyEndpoint,
) : (LocalSocketListener) -> Boolean {
    override fun invoke(listener: LocalSocketListener): Boolean = listener.port != proxyEndpoint.port
}
