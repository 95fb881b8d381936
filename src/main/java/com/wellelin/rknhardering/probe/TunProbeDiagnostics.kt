package com.wellelin.rknhardering.probe

/**
 * What the TUN probe did, kept for the copied diagnostics when TUN-probe debug is on: the mode,
 * the networks it saw, and each path's comparison with the endpoints it asked.
 */
data class TunProbeDiagnostics(
    val modeOverride: TunProbeModeOverride,
    val vpnIsActiveNetwork: Boolean?,
    val vpnTransportPresent: Boolean,
    val underlyingTransportPresent: Boolean,
    val tunInterfaceName: String?,
    val vpnComparison: PublicIpNetworkComparison?,
    val directInterfaceName: String?,
    val directComparison: PublicIpNetworkComparison?,
)
