/*
 * Pairs a finished check result with its settings only when TUN probe debugging was on; null
 * settings or a disabled flag return null.
 */
package com.wellelin.rknhardering

import com.wellelin.rknhardering.checker.CheckSettings
import com.wellelin.rknhardering.model.CheckResult

fun retainCompletedDiagnosticsSnapshot(
    result: CheckResult,
    settings: CheckSettings?,
): RetainedDiagnosticsSnapshot? {
    val activeSettings = settings?.takeIf { it.tunProbeDebugEnabled } ?: return null
    return RetainedDiagnosticsSnapshot(
        result = result,
        settings = activeSettings,
    )
}
