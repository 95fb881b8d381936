package com.wellelin.rknhardering.model

/**
 * One call-transport probe: which service, how and over which path it was probed, the target and
 * the two addresses compared (the public IP of the path and the STUN-mapped IP).
 */
data class CallTransportLeakResult(
    val service: CallTransportService,
    val probeKind: CallTransportProbeKind,
    val networkPath: CallTransportNetworkPath,
    val status: CallTransportStatus,
    val targetHost: String? = null,
    val targetPort: Int? = null,
    val observedPublicIp: String? = null,
    val mappedIp: String? = null,
    val error: String? = null,
)
