package com.wellelin.rknhardering.model

/**
 * The network a call-transport probe went through: the active (VPN) network, the underlying one,
 * or a local proxy.
 */
enum class CallTransportNetworkPath {
    ACTIVE,
    UNDERLYING,
    LOCAL_PROXY,
}
