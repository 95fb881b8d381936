package com.wellelin.rknhardering

import com.wellelin.rknhardering.checker.CheckSettings
import com.wellelin.rknhardering.model.CheckResult

/** A finished scan with the settings it ran with, kept for "Copy diagnostics". */
data class RetainedDiagnosticsSnapshot(
    val result: CheckResult,
    val settings: CheckSettings,
)
