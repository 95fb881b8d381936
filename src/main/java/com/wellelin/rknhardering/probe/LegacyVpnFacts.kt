package com.wellelin.rknhardering.probe

/** The hidden LegacyVpnInfo of the VPN manager: whether there is one, and its state. */
data class LegacyVpnFacts(
    val present: Boolean,
    val state: Int?,
)
