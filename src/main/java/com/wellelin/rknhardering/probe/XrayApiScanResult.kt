package com.wellelin.rknhardering.probe

/**
 * An Xray gRPC API found on a local port; its presence alone is the bypass signal.
 */
data class XrayApiScanResult(
    val endpoint: XrayApiEndpoint,
)
