/*
 * Switches for the ICMP spoofing check: built-in targets plus the user's own.
 */
package com.wellelin.rknhardering.customcheck

data class IcmpSpoofingConfig(
    val enabled: Boolean = true,
    val builtinTargetsEnabled: Boolean = true,
    val customTargets: List<IcmpTarget> = emptyList(),
)
