/*
 * A user's STUN server; the port defaults to 3478.
 */
package com.wellelin.rknhardering.customcheck

data class CustomStunServer(
    val host: String,
    val port: Int = 3478,
)
