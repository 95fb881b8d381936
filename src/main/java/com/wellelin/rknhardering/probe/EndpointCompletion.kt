/*
 * Holds one endpoint together with the Result that working on it produced.
 */
package com.wellelin.rknhardering.probe

data class EndpointCompletion(
    val endpoint: IpEndpointSpec,
    val result: Result<String>,
)
