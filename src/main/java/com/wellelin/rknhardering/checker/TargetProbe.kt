/*
 * Resolves one host to IPv4, pings it and condenses the ping into a TargetOutcome; any thrown
 * error yields an outcome without RTT figures.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.network.DnsResolverConfig

internal suspend fun probeTarget(
    deps: RttTriangulationChecker.Dependencies,
    spec: RttTriangulationChecker.TargetSpec,
    config: DnsResolverConfig,
    pingCount: Int,
    replyTimeoutSeconds: Int,
): RttTriangulationChecker.TargetOutcome {
    return try {
        val ipv4 = deps.resolveIpv4(spec.host, config)
        val ping = deps.ping(ipv4, pingCount, replyTimeoutSeconds)
        // With zero replies the average is null, whatever avgRttMs holds.
        val avgRtt = if (ping.received > 0) ping.avgRttMs else null
        val maxRtt = ping.maxRttMs
        val minRtt = ping.minRttMs
        // Jitter is the max-min spread, e.g. max 48 and min 30 gives 18; it needs two or more
        // replies.
        val jitter = if (ping.received >= 2 && maxRtt != null && minRtt != null) maxRtt - minRtt else null
        RttTriangulationChecker.TargetOutcome(
            spec = spec,
            resolvedIp = ipv4,
            avgRttMs = avgRtt,
            jitterMs = jitter,
            sent = ping.sent,
            received = ping.received,
        )
    } catch (_: Throwable) {
        // Ping errors also land here, so "unresolved" shows even when resolution succeeded.
        RttTriangulationChecker.TargetOutcome(
            spec = spec,
            resolvedIp = "unresolved",
            avgRttMs = null,
            jitterMs = null,
            sent = 0,
            received = 0,
        )
    }
}
