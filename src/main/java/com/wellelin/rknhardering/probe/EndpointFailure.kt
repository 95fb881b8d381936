/*
 * Records a failed endpoint attempt: its address family hint and the exception raised.
 */
package com.wellelin.rknhardering.probe

private data class EndpointFailure(
    val familyHint: IpEndpointFamilyHint,
    val error: Exception,
)
