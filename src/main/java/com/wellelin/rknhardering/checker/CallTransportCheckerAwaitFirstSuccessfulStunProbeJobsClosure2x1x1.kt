/*
 * Runs one STUN probe as a coroutine job and posts its outcome to a channel shared with sibling
 * jobs, so one collector can react to whichever target finishes first.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.probe.StunBindingClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel

/**
 * Per-target STUN job: runs the probe and reports its result to the shared completion channel.
 */
internal class CallTransportCheckerAwaitFirstSuccessfulStunProbeJobsClosure2x1x1(
    private val stunProbe: suspend (CallTransportTargetCatalog.StunTarget) -> Result<StunBindingClient.BindingResult>,
    private val target: CallTransportTargetCatalog.StunTarget,
    private val completions: Channel<CallTransportChecker.TargetProbeCompletion<StunBindingClient.BindingResult>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The probe returns a Result, so a failed target still produces a completion instead of an
        // exception.
        val result = stunProbe(target)
        // send suspends until the channel accepts the element, so with a bounded channel this job
        // stays alive until the collector receives.
        completions.send(CallTransportChecker.TargetProbeCompletion(target = target, result = result))
    }
}
