package com.wellelin.rknhardering.model

/**
 * How much of the connection an observer can learn, from most to least: the real public IP, the
 * VPN server's address, an open local proxy, only technical signs, or not enough to tell.
 */
enum class ExposureStatus {
    PUBLIC_IP,
    REMOTE_ENDPOINT,
    LOCAL_PROXY,
    TECHNICAL_SIGNAL,
    INSUFFICIENT,
}
