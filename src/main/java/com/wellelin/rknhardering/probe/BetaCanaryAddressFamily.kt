package com.wellelin.rknhardering.probe

/** The address family a canary probe runs over; [wireValue] is how the canary's requests and answers name it. */
enum class BetaCanaryAddressFamily(val wireValue: String) {
    IPV4("ipv4"),
    IPV6("ipv6"),
}
