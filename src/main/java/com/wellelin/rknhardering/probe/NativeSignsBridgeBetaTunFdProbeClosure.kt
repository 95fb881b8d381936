/*
 * Defers the tun fd probe, returning an override result if the hook is set, else the native
 * probe's result when the library is loaded.
 */
package com.wellelin.rknhardering.probe

import com.wellelin.rknhardering.ScanCancellationSignal

internal class NativeSignsBridgeBetaTunFdProbeClosure(
    private val cancellationSignal: ScanCancellationSignal,
) : () -> Array<String> {
    /**
     * The override takes no arguments, and any throwable from the native call yields an empty
     * array.
     */
    override fun invoke(): Array<String> =
        NativeSignsBridge.betaTunFdProbeOverride?.invoke()
            ?: if (!NativeSignsBridge.isLibraryLoaded()) emptyArray()
            else runCatching { NativeSignsBridge.nativeBetaTunFdProbe(cancellationSignal) }.getOrDefault(emptyArray())
}
