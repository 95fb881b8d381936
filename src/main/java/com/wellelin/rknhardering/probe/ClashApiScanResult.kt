package com.wellelin.rknhardering.probe

/**
 * A Clash REST API found on a local port.
 */
data class ClashApiScanResult(
    val host: String,
    val port: Int,
)
