/*
 * Holds the host and port of a Clash API endpoint as one value.
 */
package com.wellelin.rknhardering.probe

internal data class ClashApiEndpoint(
    val host: String,
    val port: Int,
)
