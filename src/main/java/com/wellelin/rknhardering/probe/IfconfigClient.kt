package com.wellelin.rknhardering.probe

import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress

/**
 * Asks IP-echo endpoints for the public address over one path (the active route, a network, a
 * proxy); each request goes through [PublicIpClient].
 */
object IfconfigClient {
    /** The family PublicIpClient forces for [hint]; null leaves the choice to the resolver. */
    fun addressFamilyFor(hint: IpEndpointFamilyHint): Class<out InetAddress>? = when (hint) {
        IpEndpointFamilyHint.ANY -> null
        IpEndpointFamilyHint.IPV4 -> Inet4Address::class.java
        IpEndpointFamilyHint.IPV6 -> Inet6Address::class.java
    }
}
