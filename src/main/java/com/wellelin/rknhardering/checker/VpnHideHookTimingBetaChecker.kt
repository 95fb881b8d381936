/*
 * Runs a native hook-timing probe and turns its output into two beta observations, one for a libc
 * check and one for a kernel check. `check` initializes the native bridge and makes placeholder
 * unavailable rows if the library is absent. Otherwise it runs the probe on the IO dispatcher
 * under a one-second deadline and makes placeholder truncated rows if the deadline passes.
 * `observation` then validates each row's flags and numeric fields, marks inconsistent rows as
 * malformed, and picks the summary text, polarity and confidence. Only an available, corroborated
 * row yields a positive, medium-confidence observation.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.R
import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.model.BetaObservation
import com.wellelin.rknhardering.model.DetectionDomain
import com.wellelin.rknhardering.model.EvidenceConfidence
import com.wellelin.rknhardering.model.EvidenceSource
import com.wellelin.rknhardering.model.ObservationAuthority
import com.wellelin.rknhardering.model.ObservationPolarity
import com.wellelin.rknhardering.model.ProbeAvailability
import com.wellelin.rknhardering.probe.BetaProbeRowParser
import com.wellelin.rknhardering.probe.NativeSignsBridge
import com.wellelin.rknhardering.probe.ParsedBetaProbeRow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

object VpnHideHookTimingBetaChecker {
    private const val LIBC_CHECK = "vpnhide_hook_timing.libc"
    private const val KERNEL_CHECK = "vpnhide_hook_timing.kernel"
    /**
     * Covers the dispatcher switch and the native call together; when it expires,
     * withTimeoutOrNull yields null and both checks are reported as truncated with reason timeout.
     */
    private const val KOTLIN_DEADLINE_MS = 1_000L

    suspend fun check(
        context: Context,
        observedAtElapsedMs: Long,
        executionContext: ScanExecutionContext,
    ): List<BetaObservation> {
        // Checked before native initialization so a scan that is already cancelled does no native
        // work.
        executionContext.throwIfCancelled()
        NativeSignsBridge.initIfNeeded()
        if (!NativeSignsBridge.isLibraryLoaded()) {
            return listOf(
                observation(context, LIBC_CHECK, unavailable(LIBC_CHECK), observedAtElapsedMs),
                observation(context, KERNEL_CHECK, unavailable(KERNEL_CHECK), observedAtElapsedMs),
            )
        }

        // The cancellation signal is passed into the native probe because cancelling the coroutine
        // alone cannot stop a blocking native call.
        val rows = withTimeoutOrNull(KOTLIN_DEADLINE_MS) {
            withContext(Dispatchers.IO) {
                NativeSignsBridge.betaHookTimingProbe(
                    cancellationSignal = executionContext.cancellationSignal,
                )
            }
        }
        // Checked again after the probe so a cancellation during the probe throws rather than
        // being reported as a timeout or a result.
        executionContext.throwIfCancelled()
        if (rows == null) {
            return listOf(
                observation(context, LIBC_CHECK, timeout(LIBC_CHECK), observedAtElapsedMs),
                observation(context, KERNEL_CHECK, timeout(KERNEL_CHECK), observedAtElapsedMs),
            )
        }
        // Both checks are parsed from the same rows, and the parser selects each row by check id.
        return listOf(
            observation(context, LIBC_CHECK, BetaProbeRowParser.parse(rows, LIBC_CHECK), observedAtElapsedMs),
            observation(context, KERNEL_CHECK, BetaProbeRowParser.parse(rows, KERNEL_CHECK), observedAtElapsedMs),
        )
    }

    internal fun observation(
        context: Context,
        check: String,
        parsed: ParsedBetaProbeRow,
        observedAtElapsedMs: Long,
    ): BetaObservation {
        val fields = parsed.fields
        val timingAnomaly = fields.strictBoolean("timing_anomaly")
        val semanticMismatch = fields.strictBoolean("semantic_mismatch")
        val corroborated = fields.strictBoolean("corroborated")
        val counterHz = fields["counter_hz"]?.toLongOrNull()
        val validPairs = fields["valid_pairs"]?.toIntOrNull()
        val fullBatches = fields["full_batches"]?.toIntOrNull()
        val cpuMigrations = fields["cpu_migrations"]?.toIntOrNull()
        val medianTicks = fields["median_ticks"]?.toLongOrNull()
        val madTicks = fields["mad_ticks"]?.toLongOrNull()
        val ratioMilli = fields["ratio_milli"]?.toLongOrNull()
        // Every numeric field must be present and parse; for example, valid_pairs 500 with
        // full_batches 4 passes, but valid_pairs 383, full_batches 6 or a missing counter_hz
        // fails, because a null value is never in a range.
        val numericFieldsAreValid = counterHz?.let { it > 0 } == true &&
            validPairs in 384..640 &&
            fullBatches in 3..5 &&
            cpuMigrations?.let { it >= 0 } == true &&
            medianTicks?.let { it >= 0 } == true &&
            madTicks?.let { it >= 0 } == true &&
            ratioMilli?.let { it >= 0 } == true
        val reason = fields["reason"]
        // A row claiming availability must carry a reason and consistent flags, otherwise it is treated as malformed.
        val availability = when {
            // A missing or blank reason marks the row malformed whatever the parser reported,
            // including rows reported as unavailable or unsupported.
            reason.isNullOrBlank() -> ProbeAvailability.MALFORMED_RESPONSE
            // Corroborated must imply both other flags; for example, corroborated=true,
            // timing_anomaly=true and semantic_mismatch=false is malformed, while all three false
            // is accepted.
            parsed.availability == ProbeAvailability.AVAILABLE &&
                (
                    timingAnomaly == null ||
                        semanticMismatch == null ||
                        corroborated == null ||
                        !numericFieldsAreValid ||
                        (corroborated && (!timingAnomaly || !semanticMismatch))
                ) -> ProbeAvailability.MALFORMED_RESPONSE
            else -> parsed.availability
        }
        val isCorroborated = availability == ProbeAvailability.AVAILABLE && corroborated == true
        // Branch order matters: if both anomaly flags are true but the row is not corroborated,
        // the timing-only text is chosen.
        val summary = when {
            isCorroborated -> context.getString(R.string.beta_hook_timing_corroborated)
            availability == ProbeAvailability.UNSUPPORTED -> context.getString(R.string.beta_hook_timing_unsupported)
            availability != ProbeAvailability.AVAILABLE -> context.getString(R.string.beta_hook_timing_inconclusive)
            timingAnomaly == true -> context.getString(R.string.beta_hook_timing_only)
            semanticMismatch == true -> context.getString(R.string.beta_hook_semantic_only)
            else -> context.getString(R.string.beta_hook_timing_not_confirmed)
        }
        return BetaObservation(
            checkId = "beta.$check",
            source = EvidenceSource.BETA_HOOK_TIMING,
            availability = availability,
            polarity = if (isCorroborated) ObservationPolarity.POSITIVE else ObservationPolarity.INCONCLUSIVE,
            authority = if (check == LIBC_CHECK) {
                // Any check id other than the libc one is attributed to a kernel query.
                ObservationAuthority.LIBC_OR_PRIVATE_LIBRARY
            } else {
                ObservationAuthority.KERNEL_QUERY
            },
            confidence = if (isCorroborated) EvidenceConfidence.MEDIUM else EvidenceConfidence.LOW,
            independenceGroup = "hook_consistency",
            detectionDomain = DetectionDomain.HOOK_OR_TAMPERING,
            facts = buildMap {
                put("summary", summary)
                // Raw strings are copied even when they failed validation, so a malformed row's
                // facts still show the values that were rejected.
                fields["reason"]?.let { put("reason", it) }
                listOf(
                    "counter_hz",
                    "valid_pairs",
                    "full_batches",
                    "cpu_migrations",
                    "median_ticks",
                    "mad_ticks",
                    "ratio_milli",
                    "timing_anomaly",
                    "semantic_mismatch",
                    "corroborated",
                ).forEach { key ->
                    fields[key]?.let { put(key, it) }
                }
            },
            observedAtElapsedMs = observedAtElapsedMs,
            // Hook timing is measured once per scan, outside any network epoch.
            networkEpochId = null,
        )
    }

    /**
     * Only the exact strings "true" and "false" count; values such as "TRUE" or "1" become null,
     * which makes a row that claims availability malformed.
     */
    private fun Map<String, String>.strictBoolean(key: String): Boolean? = when (get(key)) {
        "true" -> true
        "false" -> false
        else -> null
    }

    /**
     * The non-blank reason lets this row pass the reason check in `observation`, so it stays
     * unavailable rather than malformed.
     */
    private fun unavailable(checkId: String): ParsedBetaProbeRow = ParsedBetaProbeRow(
        checkId = checkId,
        availability = ProbeAvailability.UNAVAILABLE,
        fields = mapOf("reason" to "native_library_unavailable"),
    )

    /**
     * Like `unavailable`, its reason keeps it out of the malformed branch, so a timeout is
     * reported as truncated.
     */
    private fun timeout(checkId: String): ParsedBetaProbeRow = ParsedBetaProbeRow(
        checkId = checkId,
        availability = ProbeAvailability.TRUNCATED,
        fields = mapOf("reason" to "timeout"),
    )
}
