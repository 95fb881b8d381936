/*
 * Defers the original destination probe for fd, trying the override hook, then the loaded native
 * library, then an empty array.
 */
package com.wellelin.rknhardering.probe

internal class NativeSignsBridgeBetaOriginalDestinationProbeClosure(
    private val fd: Int,
) : () -> Array<String> {
    /**
     * No cancellation signal is held, so the native call gets only fd.
     */
    override fun invoke(): Array<String> =
        NativeSignsBridge.betaOriginalDestinationProbeOverride?.invoke(fd)
            ?: if (!NativeSignsBridge.isLibraryLoaded()) emptyArray()
            else runCatching { NativeSignsBridge.nativeBetaOriginalDestinationProbe(fd) }.getOrDefault(emptyArray())
}
