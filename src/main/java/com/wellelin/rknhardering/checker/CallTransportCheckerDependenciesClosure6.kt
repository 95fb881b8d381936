package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.probe.IfconfigClient
import com.wellelin.rknhardering.probe.MtProtoProber
import com.wellelin.rknhardering.probe.ProxyEndpoint

/**
 * Default proxy probe: checks MTProto reachability through the endpoint and fetches the IP seen
 * through it.
 */
internal class CallTransportCheckerDependenciesClosure6 : suspend (
    ProxyEndpoint,
) -> CallTransportChecker.ProxyProbeOutcome {
    override suspend fun invoke(endpoint: ProxyEndpoint): CallTransportChecker.ProxyProbeOutcome {
        val probeResult = MtProtoProber.probe(endpoint.host, endpoint.port)
        // Wrapped so a thrown fetch error cannot discard the already completed MTProto probe
        // result.
        val directIpResult = runCatching { IfconfigClient.fetchIpViaProxy(endpoint).getOrNull() }
        // Failures are swallowed, except a cancelled scan which is rethrown.
        directIpResult.exceptionOrNull()?.let { error ->
            if (error is Exception) {
                // Only Exceptions are passed on; Errors captured by runCatching are dropped with
                // the rest.
                ScanExecutionContext.currentOrDefault().throwIfCancelled(error)
            }
        }
        // Host and port are null when the prober reports no target address; directIp is null on
        // any fetch failure.
        return CallTransportChecker.ProxyProbeOutcome(
            reachable = probeResult.reachable,
            serverHost = probeResult.targetAddress?.address?.hostAddress,
            serverPort = probeResult.targetAddress?.port,
            directIp = directIpResult.getOrNull(),
        )
    }
}
