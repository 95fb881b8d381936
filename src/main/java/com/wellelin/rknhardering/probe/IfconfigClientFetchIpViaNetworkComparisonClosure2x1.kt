/*
 * Compares two public-IP probes that share the same endpoints, timeout, resolver config and retry
 * counts. The strict probe uses the Android network binding, and the curl-compatible probe uses
 * the OS device binding. Both are started as async children of the caller's scope, so they run
 * concurrently. Their results are returned together.
 */
package com.wellelin.rknhardering.probe

import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.network.ResolverBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Runs the strict and the curl-compatible probes concurrently and pairs their results
 * as (strict, curl-compatible).
 */
internal class IfconfigClientFetchIpViaNetworkComparisonClosure2x1(
    private val modeOverride: TunProbeModeOverride,
    private val timeoutMs: Int,
    private val resolverConfig: DnsResolverConfig,
    private val primaryBinding: ResolverBinding.AndroidNetworkBinding,
    private val collectTrace: Boolean,
    private val endpoints: List<IpEndpointSpec>,
    private val okHttpRetryCount: Int,
    private val nativeCurlRetryCount: Int,
    private val executionContext: ScanExecutionContext,
    private val fallbackBinding: ResolverBinding.OsDeviceBinding
) : suspend (CoroutineScope) -> Pair<PublicIpModeProbeResult, PublicIpModeProbeResult> {

    override suspend fun invoke(scope: CoroutineScope): Pair<PublicIpModeProbeResult, PublicIpModeProbeResult> {
        // Only this probe gets the Android network binding.
        val strictDeferred = scope.async {
            IfconfigClient.fetchStrict(
                modeOverride,
                timeoutMs,
                resolverConfig,
                primaryBinding,
                collectTrace,
                endpoints,
                okHttpRetryCount,
                nativeCurlRetryCount,
                executionContext
            )
        }
        // The argument order differs from the strict call: the fallback binding comes second,
        // right after the mode override.
        val curlCompatibleDeferred = scope.async {
            IfconfigClient.fetchCurlCompatible(
                modeOverride,
                fallbackBinding,
                timeoutMs,
                resolverConfig,
                collectTrace,
                endpoints,
                okHttpRetryCount,
                nativeCurlRetryCount,
                executionContext
            )
        }
        // Both probes are already running, so awaiting the strict one first does not serialize
        // them. The pair is always ordered strict first and curl-compatible second, whichever
        // finishes first.
        return strictDeferred.await() to curlCompatibleDeferred.await()
    }
}
