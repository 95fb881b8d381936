/*
 * Maps a route to a key made of its interface name and address family joined by a pipe, so routes
 * on the same interface and family give equal keys. canonicalName falls back to the raw name when
 * it returns null.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.network.NetworkInterfaceNameNormalizer
import com.wellelin.rknhardering.probe.NativeRouteEntry

internal object NativeSignsCheckerEvaluateRoutesDefaultRoutesClosure2 : (NativeRouteEntry) -> String {
    override fun invoke(route: NativeRouteEntry): String {
        val canonicalInterface = NetworkInterfaceNameNormalizer.canonicalName(route.interfaceName)
            ?: route.interfaceName
        val addressFamily = when {
            // 10 is AF_INET6
            route.family == 10 -> 6
            // A destination longer than 8 hex characters cannot fit a 4-byte IPv4 address, so it
            // counts as IPv6 even when family is not 10.
            route.destinationHex.length > 8 -> 6
            else -> 4
        }
        return "$canonicalInterface|$addressFamily"
    }
}
