/*
 * Broadcast receiver that waits for the Wi-Fi scan-results broadcast, then unregisters itself. It
 * resumes the continuation with the candidates read by
 * LocationSignalsChecker.currentWifiCandidates. The continuation and completed flag are shared
 * with the code that created it, and resumption goes through resumeOnce.
 */
package com.wellelin.rknhardering.checker

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CancellableContinuation

class LocationSignalsCheckerRequestFreshWifiScanReceiverClosure2x1x1 internal constructor(
    private val continuation: CancellableContinuation<List<WifiLookupCandidate>>,
    private val completed: AtomicBoolean,
    private val wifiManager: WifiManager,
    private val appContext: Context,
) : BroadcastReceiver() {
    override fun onReceive(receiverContext: Context, intent: Intent?) {
        // A null intent or any other action is ignored, and the receiver stays registered.
        if (intent?.action != WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) return
        val appCtx = appContext
        // Unregistering before resuming stops later scan broadcasts from reaching this receiver. A
        // failure, such as it already being unregistered, is swallowed.
        runCatching { appCtx.unregisterReceiver(this) }
        LocationSignalsChecker.resumeOnce(continuation, completed, LocationSignalsChecker.currentWifiCandidates(wifiManager))
    }
}
