/*
 * Plain record of VPN configuration facts, with nullable name, owner and legacy fields.
 */
package com.wellelin.rknhardering.probe

data class VpnConfigFacts(
    val present: Boolean,
    val interfaceName: String?,
    val ownerPackage: String?,
    val legacy: Boolean?,
)
