/*
 * Runs a call-transport leak check as a suspend function over a coroutine scope supplied by the
 * caller. When enabled, it starts four async jobs in that scope: a local proxy endpoint lookup, a
 * STUN target sweep, and direct and proxy-assisted probes that are handed the STUN and endpoint
 * deferreds. The results are awaited in a fixed order, deduplicated and turned into findings and
 * evidence. They are returned with per-step timings that all jobs append to one shared
 * synchronized list.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.customcheck.CallTransportConfig
import com.wellelin.rknhardering.model.CallTransportLeakResult
import com.wellelin.rknhardering.model.CallTransportStatus
import com.wellelin.rknhardering.model.EvidenceItem
import com.wellelin.rknhardering.model.Finding
import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.probe.NativeCurlBridge
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class CallTransportCheckerCheckClosure2(
    private val callTransportEnabled: Boolean,
    private val appContext: Context,
    private val config: CallTransportConfig,
    private val resolverConfig: DnsResolverConfig,
    private val onProgress: suspend (String, String) -> Unit,
) : suspend (CoroutineScope) -> CallTransportChecker.Evaluation {

    override suspend fun invoke(scope: CoroutineScope): CallTransportChecker.Evaluation {
        // When disabled, a default Evaluation is returned before the native bridge is initialised
        // or any job is started.
        if (!callTransportEnabled) {
            return CallTransportChecker.Evaluation()
        }
        NativeCurlBridge.initIfNeeded(appContext)

        // A non-null dependenciesOverride replaces the default Dependencies used for the endpoint
        // lookup.
        val deps = CallTransportChecker.dependenciesOverride ?: CallTransportChecker.Dependencies()
        val startedAtMs = IndirectCheckPerformanceSupport.monotonicNowMs()
        // The list is synchronized because concurrent async blocks append to it, and each step
        // adds its timing in finally so that a failing step still records its duration.
        val timingsLock = Collections.synchronizedList(mutableListOf<DebugStepTiming>())
        val results = mutableListOf<CallTransportLeakResult>()
        val endpointDeferred = scope.async {
            val stepStart = IndirectCheckPerformanceSupport.monotonicNowMs()
            try {
                // A failed endpoint lookup yields null unless the scan was cancelled.
                val lookup = runCatching { deps.findLocalProxyEndpoint() }
                val error = lookup.exceptionOrNull()
                // Only Exception instances go through the cancellation check; any other Throwable
                // caught by runCatching also ends in a null endpoint.
                if (error is Exception) {
                    ScanExecutionContext.currentOrDefault().throwIfCancelled(error)
                }
                lookup.getOrNull()
            } finally {
                timingsLock.add(DebugStepTiming("findLocalProxyEndpoint", IndirectCheckPerformanceSupport.elapsedSince(stepStart)))
            }
        }
        val stunDeferred = scope.async {
            val stepStart = IndirectCheckPerformanceSupport.monotonicNowMs()
            try {
                CallTransportChecker.probeStunTargetsDetailed(appContext, resolverConfig, onProgress, config)
            } finally {
                timingsLock.add(DebugStepTiming("probeStunTargets", IndirectCheckPerformanceSupport.elapsedSince(stepStart)))
            }
        }
        // A zero or negative configured timeout is raised to 1, so 0 becomes 1 and -50 becomes 1
        // before it reaches the probes.
        val effectiveTimeoutMs = config.timeoutMs.coerceAtLeast(1)

        val directDeferred = scope.async(
            block = CallTransportCheckerCheckDirectDeferredClosure2x1(
                timingsLock,
                appContext,
                resolverConfig,
                onProgress,
                effectiveTimeoutMs,
                stunDeferred,
            ),
        )
        val proxyDeferred = scope.async(
            block = CallTransportCheckerCheckProxyAssistedDeferredClosure2x1(
                config,
                timingsLock,
                endpointDeferred,
                onProgress,
                appContext,
                resolverConfig,
                effectiveTimeoutMs,
            ),
        )
        // The await order fixes the order of results as direct, then proxy-assisted, then the STUN
        // summary when one exists, and deduplication receives them in that order.
        results += directDeferred.await()
        results += proxyDeferred.await()
        val stunSweepResult = stunDeferred.await()
        stunSweepResult.summary?.let(results::add)
        val stunGroups = stunSweepResult.groupResults

        val finalizedResults = CallTransportChecker.deduplicate(results)
        val findings = mutableListOf<Finding>()
        val evidence = mutableListOf<EvidenceItem>()
        CallTransportChecker.reportResults(finalizedResults, findings, evidence)
        // A single NEEDS_REVIEW status among the deduplicated results sets the review flag.
        val hasAnyReviewRequired = finalizedResults.any { it.status == CallTransportStatus.NEEDS_REVIEW }
        // The shared timing list is copied with toList into the diagnostics next to the total
        // elapsed time and the sweep's own scope timings.
        return CallTransportChecker.Evaluation(
            finalizedResults,
            stunGroups,
            findings,
            evidence,
            hasAnyReviewRequired,
            CallTransportPerformanceDiagnostics(
                IndirectCheckPerformanceSupport.elapsedSince(startedAtMs),
                timingsLock.toList(),
                stunSweepResult.scopeTimings,
            ),
        )
    }
}
