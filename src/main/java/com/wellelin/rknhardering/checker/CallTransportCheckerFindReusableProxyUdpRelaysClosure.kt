/*
 * Keeps a socket listener only when its protocol text begins with "udp", so "udp" and "udp6" both
 * pass.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.probe.LocalSocketListener

internal object CallTransportCheckerFindReusableProxyUdpRelaysClosure : (LocalSocketListener) -> Boolean {
    override fun invoke(listener: LocalSocketListener): Boolean {
        return listener.protocol.startsWith("udp")
    }
}
