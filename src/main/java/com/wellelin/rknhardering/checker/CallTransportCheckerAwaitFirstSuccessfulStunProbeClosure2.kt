/*
 * Runs one STUN probe per target concurrently and returns as soon as any probe succeeds, carrying
 * the most recent failure seen before it; if none succeed, it returns only that failure. Probes
 * are started with async on the caller's scope and report back through a shared channel. The
 * receiving loop consumes completions in finishing order. Remaining probes are cancelled on every
 * way out.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.probe.StunBindingClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel

internal class CallTransportCheckerAwaitFirstSuccessfulStunProbeClosure2(
    private val targets: List<CallTransportTargetCatalog.StunTarget>,
    private val initialLastError: Throwable?,
    private val stunProbe: suspend (CallTransportTargetCatalog.StunTarget) -> Result<StunBindingClient.BindingResult>,
) : suspend (CoroutineScope) -> CallTransportChecker.FirstSuccessfulStunProbe {

    override suspend fun invoke(scope: CoroutineScope): CallTransportChecker.FirstSuccessfulStunProbe {
        // With no targets, a default result is returned before any dispatcher or channel is
        // created, and initialLastError is not passed into it.
        if (targets.isEmpty()) {
            return CallTransportChecker.FirstSuccessfulStunProbe()
        }

        // At most six probes run at the same time, however many targets there are.
        val dispatcher = Dispatchers.IO.limitedParallelism(6)
        // A buffer as large as the target count lets every probe hand over its completion without
        // waiting for the receiving loop.
        val completionChannel = Channel<CallTransportChecker.TargetProbeCompletion<StunBindingClient.BindingResult>>(capacity = targets.size)
        // Seeded with the caller's prior error, so a run where every probe fails without an
        // exception still reports it.
        var failure = initialLastError
        val jobs = targets.map { target ->
            scope.async(
                dispatcher,
                block = CallTransportCheckerAwaitFirstSuccessfulStunProbeJobsClosure2x1x1(
                    stunProbe,
                    target,
                    completionChannel,
                ),
            )
        }
        try {
            // Take completions in arrival order and stop at the first successful probe.
            repeat(targets.size) {
                val completion = completionChannel.receive()
                if (completion.result.isSuccess) {
                    jobs.forEach { job -> job.cancel() }
                    return CallTransportChecker.FirstSuccessfulStunProbe(
                        target = completion.target,
                        stunResult = completion.result.getOrThrow(),
                        lastError = failure,
                    )
                }
                // A failed Result with no exception leaves the earlier failure in place.
                failure = completion.result.exceptionOrNull() ?: failure
            }
            return CallTransportChecker.FirstSuccessfulStunProbe(lastError = failure)
        } finally {
            // This also runs when receive is cancelled or a probe's outcome throws, so no probe
            // outlives this call.
            jobs.forEach { job -> job.cancel() }
            completionChannel.close()
        }
    }
}
