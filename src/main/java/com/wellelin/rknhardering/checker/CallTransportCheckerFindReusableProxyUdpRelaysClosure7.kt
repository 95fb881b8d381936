/*
 * Turns an accepted listener into a SOCKS5 UDP session description: the port comes straight from
 * the listener, while CallTransportChecker.reusableRelayHost picks the host from the listener host
 * and the proxy endpoint host.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.probe.LocalSocketListener
import com.wellelin.rknhardering.probe.ProxyEndpoint
import com.wellelin.rknhardering.probe.Socks5UdpAssociateClient

internal class CallTransportCheckerFindReusableProxyUdpRelaysClosure7(
    private val proxyEndpoint: ProxyEndpoint,
) : (LocalSocketListener) -> Socks5UdpAssociateClient.SessionInfo {
    override fun invoke(listener: LocalSocketListener): Socks5UdpAssociateClient.SessionInfo {
        return Socks5UdpAssociateClient.SessionInfo(
            host = CallTransportChecker.reusableRelayHost(listener.host, proxyEndpoint.host),
            port = listener.port,
        )
    }
}
