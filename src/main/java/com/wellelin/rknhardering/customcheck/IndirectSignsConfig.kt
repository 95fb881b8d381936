package com.wellelin.rknhardering.customcheck

/**
 * listenerPortThreshold: how many localhost listeners count as "many".
 */
data class IndirectSignsConfig(
    val notVpnCap: Boolean = true,
    val vpnInterfaces: Boolean = true,
    val routing: Boolean = true,
    val dns: Boolean = true,
    val dumpsys: Boolean = true,
    val localListeners: Boolean = true,
    val listenerPortThreshold: Int = 10,
    val mtuAnomaly: Boolean = true,
    val proxyTools: Boolean = true,
    val ipsec: Boolean = true,
)
