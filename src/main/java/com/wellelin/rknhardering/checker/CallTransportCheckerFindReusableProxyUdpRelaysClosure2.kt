/*
 * Keeps a listener only when its uid equals the uid of the proxy owner captured at construction.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.model.LocalProxyOwner
import com.wellelin.rknhardering.probe.LocalSocketListener

internal class CallTransportCheckerFindReusableProxyUdpRelaysClosure2(
    private val proxyOwner: LocalProxyOwner,
) : (LocalSocketListener) -> Boolean {
    override fun invoke(listener: LocalSocketListener): Boolean {
        return listener.uid == proxyOwner.uid
    }
}
