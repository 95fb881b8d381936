package com.wellelin.rknhardering

import com.wellelin.rknhardering.checker.CheckSettings
import com.wellelin.rknhardering.checker.CheckUpdate
import com.wellelin.rknhardering.model.CheckResult

/**
 * One step of a scan as the main screen replays it. A timeline begins with Started and ends with
 * Completed or Cancelled; an activity that is created again applies the same events again.
 */
sealed interface ScanEvent {
    data class Started(
        val settings: CheckSettings,
        val privacyMode: Boolean,
        val resultDisplayMode: ResultDisplayMode,
    ) : ScanEvent

    data class Update(val update: CheckUpdate) : ScanEvent

    /** diagnostics is kept only with TUN-probe debug on; the copy button shows only then. */
    data class Completed(val result: CheckResult, val diagnostics: RetainedDiagnosticsSnapshot?) : ScanEvent

    data object Cancelled : ScanEvent
}

/** The events of the scan [scanId] so far; each scan gets a new id and its list only grows. */
data class ScanTimeline(val scanId: Long, val events: List<ScanEvent>)
