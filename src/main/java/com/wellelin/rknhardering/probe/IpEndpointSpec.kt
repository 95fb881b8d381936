package com.wellelin.rknhardering.probe

/** One IP-echo endpoint and the address family to reach it over. */
data class IpEndpointSpec(
    val url: String,
    val familyHint: IpEndpointFamilyHint,
)
