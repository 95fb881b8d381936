package com.wellelin.rknhardering

import com.wellelin.rknhardering.model.VerdictNarrativeBuilder
import com.wellelin.rknhardering.network.DnsResolverConfig

/**
 * The text that "Copy diagnostics" puts on the clipboard: the verdict with its rule and the DNS
 * resolver the scan used. Every address goes through maskIp, so that the text can be shared.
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
        appendLine("tun probe diagnostics: ${if (result.tunProbeDiagnostics == null) "none" else "present"}")
    }

    fun describeResolverServers(config: DnsResolverConfig): String =
        config.servers.joinToString(transform = TunProbeDiagnosticsFormatterDescribeResolverServersClosure)

    fun describeResolverBootstrap(config: DnsResolverConfig): String =
        config.bootstrap.joinToString(transform = TunProbeDiagnosticsFormatterDescribeResolverBootstrapClosure)
}

/** Masks every IPv4 and IPv6 address in [value], as the narrative does in privacy mode. */
internal fun maskIp(value: String): String = VerdictNarrativeBuilder.maybeMask(value, privacyMode = true)
