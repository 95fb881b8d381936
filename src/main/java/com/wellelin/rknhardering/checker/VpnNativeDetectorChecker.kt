/*
 * Reports what the native VPN-detector probe finds, or a single info finding when the native
 * library is not loaded. Each row the bridge returns becomes one detected finding tagged with the
 * catalog's signal id. All findings go to NativeSignsChecker.evaluation under the VPN interface
 * evidence source.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.NativeSignalCatalog
import com.wellelin.rknhardering.R
import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.model.EvidenceSource
import com.wellelin.rknhardering.model.NativeSignalId
import com.wellelin.rknhardering.probe.NativeSignsBridge

/**
 * Asks the kernel what a VPN-detecting app would ask (interface indexes one by one), with the
 * scan's cancellation, and reads each answer as one of the catalog's deep VPN kinds.
 */
object VpnNativeDetectorChecker {
    fun check(context: Context): NativeSignsChecker.Evaluation {
        // Loading happens before the check, so a library that fails to load yields an info finding
        // instead of an exception.
        NativeSignsBridge.initIfNeeded()
        if (!NativeSignsBridge.isLibraryLoaded()) {
            val reason = NativeSignsBridge.lastLoadErrorMessage()
            val text = if (reason != null) {
                context.getString(R.string.checker_vpn_detector_unavailable_with_reason, reason)
            } else {
                context.getString(R.string.checker_vpn_detector_unavailable)
            }
            return NativeSignsChecker.Evaluation(listOf(NativeSignsChecker.info(text, NativeSignalId.NATIVE_LIBRARY)))
        }
        // Each row holds tab-separated fields: the deep VPN kind first, then an optional detail.
        // row[0] always exists, since split returns at least one element, and a missing detail
        // becomes "".
        val rows = NativeSignsBridge.detectVpnDetector(ScanExecutionContext.currentOrDefault().cancellationSignal)
            .map { it.split('\t') }
        val findings = rows.map { row ->
            val id = NativeSignalCatalog.fromDeepVpnKind(row[0])
            val title = NativeSignalCatalog.title(context, id)
            NativeSignsChecker.detected(context.getString(R.string.checker_native_vpn_signal, title, row.getOrElse(1) { "" }), id)
        }.ifEmpty {
            // With no rows, one info finding is returned, so evaluation never receives an empty
            // list.
            listOf(NativeSignsChecker.info(context.getString(R.string.checker_vpn_detector_no_anomalies), NativeSignalId.GENERAL_DIAGNOSTICS))
        }
        return NativeSignsChecker.evaluation(findings, EvidenceSource.VPN_INTERFACE)
    }
}
