package com.wellelin.rknhardering.checker

/** Step timings of the call-transport check, for the debug diagnostics; the clock does not jump with the wall time. */
internal object IndirectCheckPerformanceSupport {
    fun monotonicNowMs(): Long = System.nanoTime() / 1_000_000

    fun elapsedSince(startMs: Long): Long = monotonicNowMs() - startMs

    /** A skipped step is listed with no duration, so the diagnostics tell skipped from missing. */
    fun markSkippedStep(stepName: String, stepTimings: MutableList<DebugStepTiming>) {
        stepTimings += DebugStepTiming(stepName, 0)
    }
}

internal data class DebugStepTiming(val name: String, val durationMs: Long)

internal data class CallTransportPerformanceDiagnostics(
    val totalDurationMs: Long,
    val stepTimings: List<DebugStepTiming>,
    val stunScopeTimings: List<StunScopeTiming>,
)
