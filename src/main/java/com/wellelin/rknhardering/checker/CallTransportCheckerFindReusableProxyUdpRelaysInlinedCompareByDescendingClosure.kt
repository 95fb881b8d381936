/*
 * First ordering stage for candidate relay listeners; both hosts pass through
 * CallTransportChecker.normalizeLocalRelayHost before being compared.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.probe.LocalSocketListener
import com.wellelin.rknhardering.probe.ProxyEndpoint

// Listeners bound to the same host as the proxy endpoint sort first.
internal class CallTransportCheckerFindReusableProxyUdpRelaysInlinedCompareByDescendingClosure(
    private val proxyEndpoint: ProxyEndpoint,
) : Comparator<LocalSocketListener> {
    override fun compare(o1: LocalSocketListener, o2: LocalSocketListener): Int {
        val leftMatches = CallTransportChecker.normalizeLocalRelayHost(o1.host) ==
            CallTransportChecker.normalizeLocalRelayHost(proxyEndpoint.host)
        val rightMatches = CallTransportChecker.normalizeLocalRelayHost(o2.host) ==
            CallTransportChecker.normalizeLocalRelayHost(proxyEndpoint.host)
        // Arguments are swapped so true ranks before false: matching o1 against non-matching o2
        // gives compareValues(false, true) = -1, so o1 goes first; equal flags return 0.
        return compareValues(rightMatches, leftMatches)
    }
}
