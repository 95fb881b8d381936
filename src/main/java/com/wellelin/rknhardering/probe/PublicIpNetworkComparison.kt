package com.wellelin.rknhardering.probe

/**
 * One fetch mode's answer over one path: the address, or why there is none; the addresses the
 * first endpoint's host resolved to on that path; and, when a trace was asked for, every endpoint
 * with its outcome. A mode that the override leaves out has neither address nor error.
 */
data class PublicIpModeProbeResult(
    val mode: String,
    val ip: String?,
    val error: String?,
    val resolvedAddresses: List<String> = emptyList(),
    val completions: List<EndpointCompletion> = emptyList(),
)

/**
 * The strict and curl-compatible answers over one path, and the address the probe goes by: the
 * strict one when it answered, else the curl-compatible one. The two modes resolving the host to
 * disjoint addresses means their DNS queries took different paths.
 */
data class PublicIpNetworkComparison(
    val selectedIp: String?,
    val selectedError: String?,
    val dnsPathMismatch: Boolean,
    val strict: PublicIpModeProbeResult? = null,
    val curlCompatible: PublicIpModeProbeResult? = null,
) {
    companion object {
        fun of(strict: PublicIpModeProbeResult, curlCompatible: PublicIpModeProbeResult): PublicIpNetworkComparison {
            val selectedIp = strict.ip ?: curlCompatible.ip
            return PublicIpNetworkComparison(
                selectedIp = selectedIp,
                selectedError = if (selectedIp != null) null else strict.error ?: curlCompatible.error,
                dnsPathMismatch = strict.resolvedAddresses.isNotEmpty() && curlCompatible.resolvedAddresses.isNotEmpty() &&
                    strict.resolvedAddresses.none { it in curlCompatible.resolvedAddresses },
                strict = strict,
                curlCompatible = curlCompatible,
            )
        }
    }
}
