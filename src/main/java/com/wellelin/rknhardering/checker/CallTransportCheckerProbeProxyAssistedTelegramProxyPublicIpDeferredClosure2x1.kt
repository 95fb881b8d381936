/*
 * Fetches the public IP seen through one proxy endpoint, with the given timeout and resolver
 * settings, as a suspend function of a coroutine scope that yields the address or null.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.probe.IfconfigClient
import com.wellelin.rknhardering.probe.ProxyEndpoint
import kotlinx.coroutines.CoroutineScope

internal class CallTransportCheckerProbeProxyAssistedTelegramProxyPublicIpDeferredClosure2x1(
    private val proxyEndpoint: ProxyEndpoint,
    private val timeoutMs: Int,
    private val resolverConfig: DnsResolverConfig,
) : suspend (CoroutineScope) -> String? {

    override suspend fun invoke(scope: CoroutineScope): String? {
        val result = runCatching {
            // The client returns a Result, so its own failures become null through getOrNull;
            // runCatching only catches what the call throws.
            IfconfigClient.fetchIpViaProxy(proxyEndpoint, timeoutMs, resolverConfig, 0, 0).getOrNull()
        }
        // Any failure other than a scan cancellation yields no address.
        result.exceptionOrNull()?.let { error ->
            if (error is Exception) {
                ScanExecutionContext.currentOrDefault().throwIfCancelled(error)
            }
        }
        return result.getOrNull()
    }
}
