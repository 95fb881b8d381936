/*
 * Runs the XFRM probe for the imsContext flag with cancellation support. It uses the override's
 * result when that result is non-null, and otherwise calls native code.
 */
package com.wellelin.rknhardering.probe

import com.wellelin.rknhardering.ScanCancellationSignal

internal class NativeSignsBridgeBetaXfrmProbeClosure(
    private val imsContext: Boolean,
    private val cancellationSignal: ScanCancellationSignal,
) : () -> Array<String> {
    override operator fun invoke(): Array<String> =
        NativeSignsBridge.betaXfrmProbeOverride?.invoke(imsContext)
            ?: if (!NativeSignsBridge.isLibraryLoaded) {
                emptyArray()
            } else {
                runCatching { NativeSignsBridge.nativeBetaXfrmProbe(imsContext, cancellationSignal) }.getOrDefault(emptyArray())
            }
}
