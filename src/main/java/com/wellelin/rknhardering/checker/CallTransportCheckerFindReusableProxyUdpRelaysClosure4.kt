/*
 * Keeps a listener when CallTransportChecker.isReusableProxyRelayHost accepts its host; the host
 * test itself lives there.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.probe.LocalSocketListener

internal object CallTransportCheckerFindReusableProxyUdpRelaysClosure4 : (LocalSocketListener) -> Boolean {
    override fun invoke(listener: LocalSocketListener): Boolean {
        return CallTransportChecker.isReusableProxyRelayHost(listener.host)
    }
}
