/*
 * Defers the hook timing probe, returning an override's result if one is set, else the native
 * result, else an empty array.
 */
package com.wellelin.rknhardering.probe

import com.wellelin.rknhardering.ScanCancellationSignal

internal class NativeSignsBridgeBetaHookTimingProbeClosure(
    private val cancellationSignal: ScanCancellationSignal,
) : () -> Array<String> {
    /**
     * Here the override receives the cancellation signal itself, not a descriptor.
     */
    override fun invoke(): Array<String> =
        NativeSignsBridge.betaHookTimingProbeOverride?.invoke(cancellationSignal)
            ?: if (!NativeSignsBridge.isLibraryLoaded()) emptyArray()
            else runCatching { NativeSignsBridge.nativeBetaHookTimingProbe(cancellationSignal) }.getOrDefault(emptyArray())
}
