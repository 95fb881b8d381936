/*
 * Defers the ovpn probe. An override result is returned first; otherwise the native probe runs
 * when its library is loaded; otherwise the result is an empty array.
 */
package com.wellelin.rknhardering.probe

import com.wellelin.rknhardering.ScanCancellationSignal

internal class NativeSignsBridgeBetaOvpnProbeClosure(
    private val cancellationSignal: ScanCancellationSignal,
) : () -> Array<String> {
    /**
     * The override takes no arguments; only the native call sees the cancellation signal.
     */
    override fun invoke(): Array<String> =
        NativeSignsBridge.betaOvpnProbeOverride?.invoke()
            ?: if (!NativeSignsBridge.isLibraryLoaded()) emptyArray()
            else runCatching { NativeSignsBridge.nativeBetaOvpnProbe(cancellationSignal) }.getOrDefault(emptyArray())
}
