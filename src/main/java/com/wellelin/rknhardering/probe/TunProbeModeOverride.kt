package com.wellelin.rknhardering.probe

/**
 * How the TUN probe fetches the public IP: AUTO picks, STRICT binds to the network, CURL uses the
 * curl-compatible path.
 */
enum class TunProbeModeOverride {
    AUTO,
    STRICT,
    CURL,
}
