/*
 * Runs the direct transport probe, timing it, and appends a "probeDirect" entry to the shared
 * stepTimings list. STUN group results are supplied lazily from a sweep that may still be running.
 */
package com.wellelin.rknhardering.checker

import android.content.Context

import com.wellelin.rknhardering.model.CallTransportLeakResult
import com.wellelin.rknhardering.network.DnsResolverConfig

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

internal class CallTransportCheckerCheckDirectDeferredClosure2x1(
    private val stepTimings: MutableList<DebugStepTiming>,
    private val context: Context,
    private val resolverConfig: DnsResolverConfig,
    private val onProgress: (suspend (String, String) -> Unit)?,
    private val effectiveTimeoutMs: Int,
    private val stunSweepDeferred: Deferred<CallTransportChecker.StunSweepResult>,
) : suspend (CoroutineScope) -> List<CallTransportLeakResult> {

    override suspend fun invoke(scope: CoroutineScope): List<CallTransportLeakResult> {
        val directStart = IndirectCheckPerformanceSupport.monotonicNowMs()
        try {
            return CallTransportChecker.probeDirect(
                context = context,
                resolverConfig = resolverConfig,
                onProgress = onProgress,
                stunGroupsProvider = { stunSweepDeferred.await().groupResults },
                effectiveTimeoutMs = effectiveTimeoutMs,
            )
        } finally {
            // Recorded in finally, so a failed or cancelled probe still gets a timing entry
            // covering the time until it stopped.
            stepTimings += DebugStepTiming(
                name = "probeDirect",
                durationMs = IndirectCheckPerformanceSupport.elapsedSince(directStart),
            )
        }
    }
}
