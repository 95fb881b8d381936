/*
 * Defers the extended route probe for a descriptor and uid. An override result is taken first,
 * with the native call and then an empty array as fallbacks.
 */
package com.wellelin.rknhardering.probe

import com.wellelin.rknhardering.ScanCancellationSignal

internal class NativeSignsBridgeBetaExtendedRouteProbeClosure(
    private val fd: Int,
    private val uid: Int,
    private val cancellationSignal: ScanCancellationSignal,
) : () -> Array<String> {
    /**
     * The override receives only fd and uid. The cancellation signal reaches the native call
     * alone.
     */
    override fun invoke(): Array<String> =
        NativeSignsBridge.betaExtendedRouteProbeOverride?.invoke(fd, uid)
            ?: if (!NativeSignsBridge.isLibraryLoaded()) emptyArray()
            else runCatching { NativeSignsBridge.nativeBetaExtendedRouteProbe(fd, uid, cancellationSignal) }.getOrDefault(emptyArray())
}
