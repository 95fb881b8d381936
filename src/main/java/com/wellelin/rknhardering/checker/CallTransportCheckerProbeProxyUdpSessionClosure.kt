/*
 * Wraps a SOCKS5 UDP associate session as a function from payload bytes to the reply datagram,
 * bound to one STUN target and one execution context.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.probe.Socks5UdpAssociateClient

internal class CallTransportCheckerProbeProxyUdpSessionClosure(
    private val session: Socks5UdpAssociateClient.Session,
    private val target: CallTransportTargetCatalog.StunTarget,
    private val executionContext: ScanExecutionContext,
) : Function1<ByteArray, Socks5UdpAssociateClient.UdpDatagram> {
    override fun invoke(payload: ByteArray): Socks5UdpAssociateClient.UdpDatagram {
        // Every call reuses the same session, host and port.
        return session.exchange(
            target.host,
            target.port,
            payload,
            executionContext,
        )
    }
}
