/*
 * Holds one snapshot of the device's network state as an immutable value, which other code can
 * compare field by field.
 */
package com.wellelin.rknhardering.model

/**
 * As a data class, equals compares every field, including id and startedAtElapsedMs; each Boolean?
 * field has three states, and the last six fields default to empty or null, so callers may leave
 * them out.
 */
data class NetworkEpoch(
    val id: String,
    val startedAtElapsedMs: Long,
    val activeNetworkHandle: Long?,
    val networkHandles: Set<Long>,
    val activeTransports: Set<Int>,
    val activeInterface: String?,
    val validated: Boolean?,
    val captivePortal: Boolean?,
    val vpnTransport: Boolean?,
    val vcnTransport: Boolean?,
    val privateDnsActive: Boolean?,
    val nat64Prefix: String?,
    val telephonyNetworkType: Int?,
    val roaming: Boolean?,
    val currentUserId: Int,
    val routes: Set<String> = emptySet(),
    val linkAddresses: Set<String> = emptySet(),
    val dnsServers: Set<String> = emptySet(),
    val domains: String? = null,
    val privateDnsServerName: String? = null,
    val httpProxy: String? = null,
)
