/*
 * Runs the peer identity probe on descriptor fd, trying the override first and calling native code
 * only when the library is loaded.
 */
package com.wellelin.rknhardering.probe

internal class NativeSignsBridgeBetaUnixPeerIdentityProbeClosure(
    private val fd: Int,
) : () -> Array<String> {
    override operator fun invoke(): Array<String> =
        NativeSignsBridge.betaUnixPeerIdentityProbeOverride?.invoke(fd)
            ?: if (!NativeSignsBridge.isLibraryLoaded) {
                emptyArray()
            } else {
                // Any throwable from the native call, such as a link error, gives an empty array.
                runCatching { NativeSignsBridge.nativeBetaUnixPeerIdentityProbe(fd) }.getOrDefault(emptyArray())
            }
}
