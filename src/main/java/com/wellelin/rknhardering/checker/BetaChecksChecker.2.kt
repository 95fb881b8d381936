/*
 * Compares two NetworkEpoch snapshots field by field and names each kind of change. It also turns
 * nullable capabilities into a set of transport ids, retries a suspending attempt once when the
 * first is unstable, and closes a resource after a block. hasSameNetworkState relies entirely on
 * changeReasons, so a field left out there can never make two epochs differ.
 */
package com.wellelin.rknhardering.checker

import android.net.NetworkCapabilities

import com.wellelin.rknhardering.model.NetworkEpoch
import com.wellelin.rknhardering.model.NetworkEpochChangeReason

internal fun NetworkEpoch.hasSameNetworkState(other: NetworkEpoch): Boolean {
    return changeReasons(other).isEmpty()
}

/**
 * Each differing field adds its own reason, so the set can hold several. For example, a new
 * network handle plus a new interface gives DEFAULT_NETWORK_CHANGED and ACTIVE_INTERFACE_CHANGED.
 * Fields are compared with ==, so each field type's equality decides.
 */
internal fun NetworkEpoch.changeReasons(other: NetworkEpoch): Set<NetworkEpochChangeReason> {
    val reasons = mutableSetOf<NetworkEpochChangeReason>()
    if (activeNetworkHandle != other.activeNetworkHandle) {
        reasons += NetworkEpochChangeReason.DEFAULT_NETWORK_CHANGED
    }
    if (activeTransports != other.activeTransports) {
        reasons += NetworkEpochChangeReason.TRANSPORTS_CHANGED
    }
    if (activeInterface != other.activeInterface) {
        reasons += NetworkEpochChangeReason.ACTIVE_INTERFACE_CHANGED
    }
    if (validated != other.validated) {
        reasons += NetworkEpochChangeReason.VALIDATION_CHANGED
    }
    if (captivePortal != other.captivePortal) {
        reasons += NetworkEpochChangeReason.CAPTIVE_PORTAL_CHANGED
    }
    if (vpnTransport != other.vpnTransport) {
        reasons += NetworkEpochChangeReason.VPN_TRANSPORT_CHANGED
    }
    // The active flag and the server name share one reason, so a change to both still adds a
    // single entry.
    if (privateDnsActive != other.privateDnsActive || privateDnsServerName != other.privateDnsServerName) {
        reasons += NetworkEpochChangeReason.PRIVATE_DNS_CHANGED
    }
    if (nat64Prefix != other.nat64Prefix) {
        reasons += NetworkEpochChangeReason.NAT64_CHANGED
    }
    if (routes != other.routes) {
        reasons += NetworkEpochChangeReason.ROUTES_CHANGED
    }
    if (linkAddresses != other.linkAddresses) {
        reasons += NetworkEpochChangeReason.LINK_ADDRESSES_CHANGED
    }
    if (dnsServers != other.dnsServers) {
        reasons += NetworkEpochChangeReason.DNS_SERVERS_CHANGED
    }
    if (domains != other.domains) {
        reasons += NetworkEpochChangeReason.DOMAINS_CHANGED
    }
    if (httpProxy != other.httpProxy) {
        reasons += NetworkEpochChangeReason.HTTP_PROXY_CHANGED
    }
    if (currentUserId != other.currentUserId) {
        reasons += NetworkEpochChangeReason.CURRENT_USER_CHANGED
    }
    return reasons
}

internal fun NetworkCapabilities?.transportTypes(): Set<Int> {
    val transports = mutableSetOf<Int>()
    // A null receiver yields an empty set instead of throwing.
    this ?: return transports
    // Transport type ids 0 through 10
    for (transport in 0 until 11) {
        if (hasTransport(transport)) {
            transports += transport
        }
    }
    return transports
}

/**
 * Only when the first attempt is not stable do beforeRetry and exactly one more attempt run. The
 * second result is kept even if it is unstable too, and exceptions from either call propagate.
 */
internal suspend fun <T> retryOnceOnNetworkEpochChange(
    beforeRetry: suspend () -> Unit = {},
    attempt: suspend () -> NetworkEpochAttempt<T>,
): NetworkEpochRetryResult<T> {
    val first = attempt()
    if (first.stable) {
        return NetworkEpochRetryResult(listOf(first))
    }

    beforeRetry()
    val second = attempt()
    return NetworkEpochRetryResult(listOf(first, second))
}

/**
 * close() runs in finally whether block returns or throws. If close() itself throws, that
 * exception replaces any exception thrown by block.
 */
internal inline fun <R : AutoCloseable, T> withCloseableResource(resource: R, block: (R) -> T): T {
    try {
        return block(resource)
    } finally {
        resource.close()
    }
}
