package com.wellelin.rknhardering.probe

/** The address family an IP-echo endpoint is asked over; ANY lets the resolver's order decide. */
enum class IpEndpointFamilyHint {
    ANY,
    IPV4,
    IPV6,
}
