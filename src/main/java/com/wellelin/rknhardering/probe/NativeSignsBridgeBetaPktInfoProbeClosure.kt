/*
 * Defers the pkt info probe on fd, preferring the override hook and falling back to the native
 * call or an empty array.
 */
package com.wellelin.rknhardering.probe

internal class NativeSignsBridgeBetaPktInfoProbeClosure(
    private val fd: Int,
) : () -> Array<String> {
    /**
     * Checking isLibraryLoaded first keeps the native call from running while its library is
     * absent.
     */
    override fun invoke(): Array<String> =
        NativeSignsBridge.betaPktInfoProbeOverride?.invoke(fd)
            ?: if (!NativeSignsBridge.isLibraryLoaded()) emptyArray()
            else runCatching { NativeSignsBridge.nativeBetaPktInfoProbe(fd) }.getOrDefault(emptyArray())
}
