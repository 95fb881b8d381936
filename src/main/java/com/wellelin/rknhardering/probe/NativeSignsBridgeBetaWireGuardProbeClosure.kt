/*
 * Runs the WireGuard probe and passes the scan's cancellation signal to the native side. When the
 * override gives a non-null array, that array is used, and the override gets no signal.
 */
package com.wellelin.rknhardering.probe

import com.wellelin.rknhardering.ScanCancellationSignal

internal class NativeSignsBridgeBetaWireGuardProbeClosure(
    private val cancellationSignal: ScanCancellationSignal,
) : () -> Array<String> {
    override operator fun invoke(): Array<String> =
        NativeSignsBridge.betaWireGuardProbeOverride?.invoke()
            ?: if (!NativeSignsBridge.isLibraryLoaded) {
                emptyArray()
            } else {
                // Failures inside native code become an empty array instead of propagating.
                runCatching { NativeSignsBridge.nativeBetaWireGuardProbe(cancellationSignal) }.getOrDefault(emptyArray())
            }
}
