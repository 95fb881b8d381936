/*
 * Requests a fresh Wi-Fi scan inside a cancellable suspension and returns lookup candidates. One
 * AtomicBoolean is shared by the receiver, the cancellation handler and both fallback paths to
 * coordinate a single resume. The receiver is registered before the scan is started, so a result
 * broadcast sent soon after the request is not missed. If registration or the scan request fails,
 * the currently known candidates are returned instead.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import android.content.IntentFilter
import android.net.wifi.WifiManager

import androidx.core.content.ContextCompat

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Registers for scan results, asks the system for a new Wi-Fi scan and suspends until candidates
 * arrive. Falls back to the currently known candidates when registration or the scan request fails.
 */
internal class LocationSignalsCheckerRequestFreshWifiScanClosure2(
    private val manager: WifiManager,
    private val context: Context,
) : suspend (CoroutineScope) -> List<WifiLookupCandidate> {

    override suspend fun invoke(scope: CoroutineScope): List<WifiLookupCandidate> =
        suspendCancellableCoroutine { continuation ->
            val resumed = AtomicBoolean(false)
            val receiver = LocationSignalsCheckerRequestFreshWifiScanReceiverClosure2x1x1(
                continuation,
                resumed,
                manager,
                context,
            )

            val registered = runCatching {
                ContextCompat.registerReceiver(
                    context,
                    receiver,
                    IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION),
                    ContextCompat.RECEIVER_NOT_EXPORTED,
                )
            }.isSuccess

            if (!registered) {
                LocationSignalsChecker.resumeOnce(
                    continuation,
                    resumed,
                    LocationSignalsChecker.currentWifiCandidates(manager),
                )
                return@suspendCancellableCoroutine
            }

            // The cancellation handler is attached only after registration succeeds, because the
            // early-return path has no receiver to clean up.
            continuation.invokeOnCancellation(
                LocationSignalsCheckerRequestFreshWifiScanClosure2x1x1(resumed, scope, context, receiver),
            )

            // getOrDefault(false) treats a thrown exception the same as startScan returning false.
            val started = runCatching { manager.startScan() }.getOrDefault(false)
            if (!started) {
                // Unregistering before the fallback resume keeps a later broadcast from reaching
                // the receiver, and runCatching absorbs any failure here.
                runCatching { context.unregisterReceiver(receiver) }
                LocationSignalsChecker.resumeOnce(
                    continuation,
                    resumed,
                    LocationSignalsChecker.currentWifiCandidates(manager),
                )
            }
        }
}
