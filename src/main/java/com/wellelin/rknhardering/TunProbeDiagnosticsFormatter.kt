package com.wellelin.rknhardering

import com.wellelin.rknhardering.model.VerdictNarrativeBuilder
import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.probe.PublicIpNetworkComparison

/**
 * The text that "Copy diagnostics" puts on the clipboard: the verdict with its rule, the DNS
 * resolver the scan used and what the TUN probe saw on each path. Every address goes through maskIp, so that the text can be shared.
 */
internal object TunProbeDiagnosticsFormatter {
    fun format(snapshot: RetainedDiagnosticsSnapshot): String = buildString {
        val result = snapshot.result
        val config = snapshot.settings.resolverConfig
        appendLine("verdict: ${result.verdict} (${result.verdictDecision.ruleCode.code})")
        appendLine("resolver: ${config.mode}")
        appendLine("resolver servers: ${describeResolverServers(config)}")
        appendLine("resolver bootstrap: ${describeResolverBootstrap(config)}")
        config.dohUrl?.let { appendLine("resolver DoH: ${maskIp(it)}") }
        appendLine("tun probe mode: ${snapshot.settings.tunProbeModeOverride}")
        val probe = result.tunProbeDiagnostics
        if (probe == null) {
            appendLine("tun probe diagnostics: none")
        } else {
            appendLine(
                "tun probe: mode ${probe.modeOverride}, VPN is the active network: ${probe.vpnIsActiveNetwork}, " +
                    "VPN transport: ${probe.vpnTransportPresent}, underlying transport: ${probe.underlyingTransportPresent}",
            )
            appendPath("VPN", probe.tunInterfaceName, probe.vpnComparison)
            appendPath("underlying", probe.directInterfaceName, probe.directComparison)
            appendTransportDiagnostics(listOfNotNull(probe.vpnComparison, probe.directComparison))
        }
    }

    private fun StringBuilder.appendPath(name: String, interfaceName: String?, comparison: PublicIpNetworkComparison?) {
        val outcome = comparison?.let { it.selectedIp ?: "error ${it.selectedError}" } ?: "not probed"
        appendLine("tun probe $name path (${interfaceName ?: "?"}): ${maskIp(outcome)}, DNS path mismatch: ${comparison?.dnsPathMismatch}")
    }

    /** Each endpoint the modes asked, with the address or the error it gave. */
    private fun StringBuilder.appendTransportDiagnostics(comparisons: List<PublicIpNetworkComparison>) {
        val lines = comparisons.flatMap { listOfNotNull(it.strict, it.curlCompatible) }.flatMap { mode ->
            mode.completions.map { "${mode.mode} ${it.endpoint.url}: ${it.result.getOrElse { error -> "error ${error.message}" }}" }
        }
        appendLine("transport diagnostics: ${lines.joinToString("; ", transform = TunProbeDiagnosticsFormatterAppendTransportDiagnosticsClosure7)}")
    }

    fun describeResolverServers(config: DnsResolverConfig): String =
        config.servers.joinToString(transform = TunProbeDiagnosticsFormatterDescribeResolverServersClosure)

    fun describeResolverBootstrap(config: DnsResolverConfig): String =
        config.bootstrap.joinToString(transform = TunProbeDiagnosticsFormatterDescribeResolverBootstrapClosure)
}

/** Masks every IPv4 and IPv6 address in [value], as the narrative does in privacy mode. */
internal fun maskIp(value: String): String = VerdictNarrativeBuilder.maybeMask(value, privacyMode = true)
