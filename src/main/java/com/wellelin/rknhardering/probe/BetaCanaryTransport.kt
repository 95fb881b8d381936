/*
 * Transports an observation can record, one value per observation.
 */
package com.wellelin.rknhardering.probe

enum class BetaCanaryTransport {
    HTTP,
    HTTPS,
    TCP,
    UDP,
    DNS,
    QUIC,
}
