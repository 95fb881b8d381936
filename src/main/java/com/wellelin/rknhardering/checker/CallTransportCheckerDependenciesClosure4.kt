/*
 * Fetches the public IP address seen through one call-transport network path, as a suspend
 * function object that picks an IfconfigClient call from the descriptor's path and reports
 * unusable paths as Result.failure.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.model.CallTransportNetworkPath
import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.network.ResolverBinding
import com.wellelin.rknhardering.probe.IfconfigClient

/**
 * Default per-path IP fetch: resolves the public IP seen through the given network path.
 */
internal class CallTransportCheckerDependenciesClosure4 : suspend (
    CallTransportChecker.PathDescriptor,
    DnsResolverConfig,
    Int,
) -> Result<String> {
    /**
     * Unusable paths return a failed Result rather than throwing; the timeout and resolver config
     * go straight to IfconfigClient.
     */
    override suspend fun invoke(
        descriptor: CallTransportChecker.PathDescriptor,
        config: DnsResolverConfig,
        timeoutMs: Int,
    ): Result<String> = when (descriptor.path) {
        // Uses the default (unbound) socket, i.e. the active route.
        CallTransportNetworkPath.ACTIVE -> IfconfigClient.fetchDirectIp(timeoutMs, config)
        // A null network skips the let, so the elvis returns an IllegalStateException failure
        // without any fetch; otherwise the request is bound to that network, with
        // CallTransportChecker.fallbackBinding(descriptor) as the alternate binding.
        CallTransportNetworkPath.UNDERLYING ->
            descriptor.network?.let { network ->
                IfconfigClient.fetchIpViaNetwork(
                    ResolverBinding.AndroidNetworkBinding(network),
                    fallbackBinding = CallTransportChecker.fallbackBinding(descriptor),
                    timeoutMs = timeoutMs,
                    config = config,
                )
            } ?: Result.failure(IllegalStateException("Underlying network is unavailable"))
        // No fetch is attempted, so this path fails whatever the timeout or config.
        CallTransportNetworkPath.LOCAL_PROXY ->
            Result.failure(IllegalStateException("Local proxy paths do not have a bound network"))
    }
}
