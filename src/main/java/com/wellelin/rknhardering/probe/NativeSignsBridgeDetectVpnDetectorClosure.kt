/*
 * Runs the VPN detector probe and hands the same cancellation signal to both the override and the
 * native call, so both paths receive it.
 */
package com.wellelin.rknhardering.probe

import com.wellelin.rknhardering.ScanCancellationSignal

internal class NativeSignsBridgeDetectVpnDetectorClosure(
    private val cancellationSignal: ScanCancellationSignal,
) : () -> Array<String> {
    override operator fun invoke(): Array<String> =
        NativeSignsBridge.detectVpnDetectorOverride?.invoke(cancellationSignal)
            ?: if (!NativeSignsBridge.isLibraryLoaded) {
                emptyArray()
            } else {
                // Any throwable from native code gives an empty array.
                runCatching { NativeSignsBridge.nativeDetectVpnDetector(cancellationSignal) }.getOrDefault(emptyArray())
            }
}
