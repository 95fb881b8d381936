/*
 * A user's IP-echo endpoint, marked RU or non-RU by its scope.
 */
package com.wellelin.rknhardering.customcheck

data class CustomIpEndpoint(
    val label: String,
    val url: String,
    val scope: EndpointScope,
    val responseMapping: ResponseMapping,
    val enabled: Boolean = true,
)
