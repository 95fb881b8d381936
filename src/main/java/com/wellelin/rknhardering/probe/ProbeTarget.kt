package com.wellelin.rknhardering.probe

/**
 * A probe target: the host it is shown as and the IP-echo URLs that are asked for it, in order.
 */
internal data class ProbeTarget(
    val displayHost: String,
    val urls: List<String>
)
