/*
 * One switch per direct sign; all five are on by default.
 */
package com.wellelin.rknhardering.customcheck

data class DirectSignsConfig(
    val checkTransportVpn: Boolean = true,
    val checkHttpProxy: Boolean = true,
    val checkSocksProxy: Boolean = true,
    val checkProxyInfo: Boolean = true,
    val checkVpnService: Boolean = true,
)
