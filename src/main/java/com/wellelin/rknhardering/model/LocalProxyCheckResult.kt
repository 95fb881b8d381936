package com.wellelin.rknhardering.model

import com.wellelin.rknhardering.probe.ProxyEndpoint

/**
 * One local proxy found by the split-tunnel scan, with its owner and the public IP seen through
 * it.
 */
data class LocalProxyCheckResult(
    val endpoint: ProxyEndpoint,
    val owner: LocalProxyOwner?,
    val ownerStatus: LocalProxyOwnerStatus,
    val proxyIp: String?,
)
