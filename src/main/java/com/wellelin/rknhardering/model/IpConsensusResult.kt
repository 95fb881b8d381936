package com.wellelin.rknhardering.model

/**
 * The public IPv4 each channel (GeoIP, RU and foreign IP checkers, CDN pages, the proxy) saw,
 * keyed by channel. A mismatch means the channels leave through different exits.
 */
data class IpConsensusResult(
    val channelIps: Map<String, String> = emptyMap(),
) {
    val distinctIps: Set<String>
        get() = channelIps.values.toSet()

    val crossChannelMismatch: Boolean
        get() = distinctIps.size > 1

    companion object {
        fun empty() = IpConsensusResult()
    }
}
