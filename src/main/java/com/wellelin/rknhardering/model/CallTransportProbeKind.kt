/*
 * How a call-transport probe was made; each kind has a narrative label.
 */
package com.wellelin.rknhardering.model

enum class CallTransportProbeKind {
    DIRECT_UDP_STUN,
    PROXY_ASSISTED_UDP_STUN,
    PROXY_ASSISTED_TELEGRAM,
}
