package com.wellelin.rknhardering.model

import com.wellelin.rknhardering.probe.ClashApiScanResult
import com.wellelin.rknhardering.probe.ProxyEndpoint
import com.wellelin.rknhardering.probe.XrayApiScanResult

/**
 * The split-tunnel / bypass check: local proxies, proxy-core APIs and the addresses seen directly,
 * through the proxy, on the VPN network and on the underlying network.
 */
data class BypassResult(
    val proxyEndpoint: ProxyEndpoint? = null,
    val proxyServerOwner: LocalProxyOwner? = null,
    val directIp: String? = null,
    val proxyIp: String? = null,
    val vpnIp: String? = null,
    val underlyingIp: String? = null,
    val xrayApiResult: XrayApiScanResult? = null,
    val clashApiResult: ClashApiScanResult? = null,
    val proxyChecks: List<LocalProxyCheckResult> = emptyList(),
    val findings: List<Finding> = emptyList(),
    val bypassDetected: Boolean = false,
    val needsReview: Boolean = false,
    val evidence: List<EvidenceItem> = emptyList(),
)
