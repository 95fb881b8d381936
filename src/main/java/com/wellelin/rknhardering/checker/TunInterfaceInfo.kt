/*
 * Records whether a TUN interface is present, its name, and an underlying interface name; both
 * names may be null.
 */
package com.wellelin.rknhardering.checker

data class TunInterfaceInfo(
    val tunInterfacePresent: Boolean,
    val tunInterfaceName: String?,
    val underlyingInterfaceName: String?,
)
