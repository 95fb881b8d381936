/*
 * Runs the Telegram probe through a local proxy and records its duration under the step name
 * "probeProxyAssistedTelegram". The step is marked as skipped, with no probe run, in two cases:
 * the MTProto check is disabled, or the awaited proxy endpoint is missing or not SOCKS5. Otherwise
 * it reports progress for the local-proxy path, probes, and adds a timed entry.
 */
package com.wellelin.rknhardering.checker

import android.content.Context

import com.wellelin.rknhardering.customcheck.CallTransportConfig
import com.wellelin.rknhardering.model.CallTransportLeakResult
import com.wellelin.rknhardering.model.CallTransportNetworkPath
import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.probe.ProxyEndpoint
import com.wellelin.rknhardering.probe.ProxyType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

internal class CallTransportCheckerCheckProxyAssistedDeferredClosure2x1(
    private val config: CallTransportConfig,
    private val stepTimings: MutableList<DebugStepTiming>,
    private val proxyEndpointDeferred: Deferred<ProxyEndpoint?>,
    private val onProgress: (suspend (String, String) -> Unit)?,
    private val context: Context,
    private val resolverConfig: DnsResolverConfig,
    private val effectiveTimeoutMs: Int,
) : suspend (CoroutineScope) -> List<CallTransportLeakResult> {

    override suspend fun invoke(scope: CoroutineScope): List<CallTransportLeakResult> {
        val stepName = "probeProxyAssistedTelegram"
        // The config is checked before the endpoint is awaited, so a disabled check never waits
        // for proxy discovery.
        if (!config.checkMtproto) {
            IndirectCheckPerformanceSupport.markSkippedStep(
                stepName = stepName,
                stepTimings = stepTimings,
            )
            return emptyList()
        }

        val endpoint = proxyEndpointDeferred.await()
        // Only a local SOCKS5 proxy can carry the proxy-assisted probe.
        if (endpoint?.type != ProxyType.SOCKS5) {
            IndirectCheckPerformanceSupport.markSkippedStep(
                stepName = stepName,
                stepTimings = stepTimings,
            )
            return emptyList()
        }

        onProgress?.invoke(
            "Telegram",
            CallTransportChecker.labelForPath(CallTransportNetworkPath.LOCAL_PROXY),
        )
        // Timing starts after the progress callback, so time spent reporting progress is not
        // counted.
        val start = IndirectCheckPerformanceSupport.monotonicNowMs()
        try {
            return CallTransportChecker.probeProxyAssistedTelegram(
                context = context,
                endpoint = endpoint,
                resolverConfig = resolverConfig,
                effectiveTimeoutMs = effectiveTimeoutMs,
            )
        } finally {
            // Recorded in finally, so a thrown or cancelled probe still logs its duration under
            // the same step name used for skips.
            stepTimings += DebugStepTiming(
                name = stepName,
                durationMs = IndirectCheckPerformanceSupport.elapsedSince(start),
            )
        }
    }
}
