/*
 * Implements a suspend function type taking a CoroutineScope, so a caller can run it as a
 * coroutine body; the scope itself is not used here.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.R
import com.wellelin.rknhardering.probe.XrayApiScanResult
import com.wellelin.rknhardering.probe.XrayApiScanner
import kotlinx.coroutines.CoroutineScope

/**
 * Reports the Xray API progress line, then runs the Xray API scan.
 */
internal class BypassCheckerStartXrayScanAsyncClosure(
    private val onProgress: (suspend (BypassChecker.Progress) -> Unit)?,
    private val context: Context,
    private val xrayScanner: XrayApiScanner,
) : suspend (CoroutineScope) -> XrayApiScanResult {

    override suspend fun invoke(scope: CoroutineScope): XrayApiScanResult {
        // Skipped when no callback was given; the label is a fixed literal while the detail text
        // comes from string resources.
        onProgress?.invoke(
            BypassChecker.Progress(
                BypassChecker.ProgressLine.XRAY_API,
                "Xray API",
                context.getString(R.string.checker_bypass_progress_xray_detail),
            )
        )
        // The same nullable callback is handed on, wrapped, and the scanner's result is returned
        // unchanged.
        return xrayScanner.findXrayApi(
            BypassCheckerStartXrayScanAsyncClosure1x1(onProgress)
        )
    }
}
