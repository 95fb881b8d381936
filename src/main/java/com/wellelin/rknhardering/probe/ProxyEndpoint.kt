/*
 * Holds a proxy's host, port and type, plus three flags that stay false unless set.
 */
package com.wellelin.rknhardering.probe

data class ProxyEndpoint(
    val host: String,
    val port: Int,
    val type: ProxyType,
    val authRequired: Boolean = false,
    val weakAuthCracked: Boolean = false,
    val udpAssociateOpen: Boolean = false
)
