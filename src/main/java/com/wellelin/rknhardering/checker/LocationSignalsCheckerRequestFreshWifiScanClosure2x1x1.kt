/*
 * Cleanup action for a Wi-Fi scan wait. It ignores the Throwable it is given, sets the shared
 * completed flag, and unregisters the scan receiver from the stored context.
 */
package com.wellelin.rknhardering.checker

import android.content.Context

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope

internal class LocationSignalsCheckerRequestFreshWifiScanClosure2x1x1(
    private val completed: AtomicBoolean,
    private val scope: CoroutineScope,
    private val appContext: Context,
    private val receiver: LocationSignalsCheckerRequestFreshWifiScanReceiverClosure2x1x1,
) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        // The flag is set for every cause, including null, before the receiver is removed.
        completed.set(true)
        val context = appContext
        val scanReceiver = receiver
        // The receiver may already be unregistered; failures are ignored.
        runCatching { context.unregisterReceiver(scanReceiver) }
    }
}
