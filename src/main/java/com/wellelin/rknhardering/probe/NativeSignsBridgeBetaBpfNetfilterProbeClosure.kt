/*
 * Wraps the netfilter probe as a deferred function. A set override hook wins; otherwise the native
 * call runs if the library is loaded; otherwise the result is an empty array.
 */
package com.wellelin.rknhardering.probe

import com.wellelin.rknhardering.ScanCancellationSignal

internal class NativeSignsBridgeBetaBpfNetfilterProbeClosure(
    private val aggressive: Boolean,
    private val cancellationSignal: ScanCancellationSignal,
) : () -> Array<String> {
    override fun invoke(): Array<String> =
        NativeSignsBridge.betaBpfNetfilterProbeOverride?.invoke(aggressive)
            ?: if (!NativeSignsBridge.isLibraryLoaded()) emptyArray()
            else runCatching {
                NativeSignsBridge.nativeBetaBpfNetfilterProbe(aggressive, cancellationSignal)
            }.getOrDefault(emptyArray())
}
