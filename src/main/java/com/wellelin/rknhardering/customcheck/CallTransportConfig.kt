/*
 * Settings for call-transport probes: timeout, MTProto check, and built-in or custom STUN servers.
 */
package com.wellelin.rknhardering.customcheck

data class CallTransportConfig(
    val timeoutMs: Int = 5000,
    val checkMtproto: Boolean = true,
    val builtinGlobalStunEnabled: Boolean = true,
    val builtinRuStunEnabled: Boolean = true,
    val customStunServers: List<CustomStunServer> = emptyList(),
)
