/*
 * Holds the host and port used to reach an Xray API endpoint.
 */
package com.wellelin.rknhardering.probe

data class XrayApiEndpoint(
    val host: String,
    val port: Int
)
