package com.wellelin.rknhardering.checker

/**
 * One run of the ping program. host is the address that was pinged (null when the name did not
 * resolve); error is set when no ping ran, so that "no replies" and "could not ping" stay apart.
 */
data class PingResult(
    val host: String?,
    val packetsSent: Int,
    val packetsReceived: Int,
    val rttSamples: List<Double>,
    val error: String? = null,
)
