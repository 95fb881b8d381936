/*
 * Wraps one public-IP fetch as a suspend function over an endpoint spec, using a fixed proxy,
 * resolver config, binding and retry counts. Each call checks for cancellation, runs the fetch,
 * hands the result to an optional callback, then returns it.
 */
package com.wellelin.rknhardering.probe

import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.network.ResolverBinding
import java.net.Proxy

internal class IfconfigClientFetchIpForBindingClosure2(
    private val executionContext: ScanExecutionContext,
    private val timeoutMs: Int,
    private val proxy: Proxy?,
    private val resolverConfig: DnsResolverConfig,
    private val binding: ResolverBinding,
    private val okHttpRetryCount: Int,
    private val nativeCurlRetryCount: Int,
    private val onEndpointResult: ((IpEndpointSpec, Result<String>) -> Unit)?
) : suspend (IpEndpointSpec) -> Result<String> {

    override suspend fun invoke(spec: IpEndpointSpec): Result<String> {
        // Checks cancellation before any network work, so a cancelled scan starts no new request
        // for this endpoint.
        executionContext.throwIfCancelled()
        // The spec's family hint is mapped to an address family here; the rest of the arguments
        // are the same for every endpoint.
        val result = PublicIpClient.fetchIp(
            spec.url,
            timeoutMs,
            proxy,
            resolverConfig,
            binding,
            IfconfigClient.addressFamilyFor(spec.familyHint),
            okHttpRetryCount,
            nativeCurlRetryCount,
            executionContext
        )
        // The callback sees every result, success or failure, before the caller does; with a null
        // callback nothing is reported.
        onEndpointResult?.invoke(spec, result)
        return result
    }
}
