/*
 * Defers the transition monitor for durationMs, trying the override hook first, then the native
 * monitor, and returning an empty array otherwise.
 */
package com.wellelin.rknhardering.probe

import com.wellelin.rknhardering.ScanCancellationSignal

internal class NativeSignsBridgeBetaTransitionMonitorClosure(
    private val durationMs: Int,
    private val cancellationSignal: ScanCancellationSignal,
) : () -> Array<String> {
    /**
     * durationMs goes unchanged to both paths; only the native monitor also gets the cancellation
     * signal.
     */
    override fun invoke(): Array<String> =
        NativeSignsBridge.betaTransitionMonitorOverride?.invoke(durationMs)
            ?: if (!NativeSignsBridge.isLibraryLoaded()) emptyArray()
            else runCatching { NativeSignsBridge.nativeBetaTransitionMonitor(durationMs, cancellationSignal) }.getOrDefault(emptyArray())
}
