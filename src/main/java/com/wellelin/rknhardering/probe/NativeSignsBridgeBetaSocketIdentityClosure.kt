/*
 * Defers the socket identity probe for fd, using the override result if present, else the native
 * call, else an empty array.
 */
package com.wellelin.rknhardering.probe

internal class NativeSignsBridgeBetaSocketIdentityClosure(
    private val fd: Int,
) : () -> Array<String> {
    /**
     * No cancellation signal is held, so the native call receives only fd.
     */
    override fun invoke(): Array<String> =
        NativeSignsBridge.betaSocketIdentityOverride?.invoke(fd)
            ?: if (!NativeSignsBridge.isLibraryLoaded()) emptyArray()
            else runCatching { NativeSignsBridge.nativeBetaSocketIdentity(fd) }.getOrDefault(emptyArray())
}
