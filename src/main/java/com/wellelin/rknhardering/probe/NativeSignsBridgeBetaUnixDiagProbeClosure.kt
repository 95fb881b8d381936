/*
 * Defers the unix diag probe, trying the override, the native call and an empty array in order.
 * Each invoke re-runs whichever path is chosen.
 */
package com.wellelin.rknhardering.probe

import com.wellelin.rknhardering.ScanCancellationSignal

internal class NativeSignsBridgeBetaUnixDiagProbeClosure(
    private val cancellationSignal: ScanCancellationSignal,
) : () -> Array<String> {
    /**
     * The cancellation signal is used only by the native call.
     */
    override fun invoke(): Array<String> =
        NativeSignsBridge.betaUnixDiagProbeOverride?.invoke()
            ?: if (!NativeSignsBridge.isLibraryLoaded()) emptyArray()
            else runCatching { NativeSignsBridge.nativeBetaUnixDiagProbe(cancellationSignal) }.getOrDefault(emptyArray())
}
