/*
 * Groups one result per hidden VPN query, and each result carries its own success or failure
 * status.
 */
package com.wellelin.rknhardering.probe

data class VpnManagerBinderSnapshot(
    val config: HiddenCallResult<VpnConfigFacts>,
    val legacyInfo: HiddenCallResult<LegacyVpnFacts>,
    val alwaysOnPackage: HiddenCallResult<String?>,
    val lockdownEnabled: HiddenCallResult<Boolean>,
    val lockdownAllowlistSize: HiddenCallResult<Int?>
)
