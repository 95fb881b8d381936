/*
 * Defers the netd identity probe for fd. An override result wins; otherwise the native call runs
 * if the library is loaded.
 */
package com.wellelin.rknhardering.probe

internal class NativeSignsBridgeBetaNetdIdentityClosure(
    private val fd: Int,
) : () -> Array<String> {
    /**
     * The result is an empty array when the library is not loaded or the native call throws.
     */
    override fun invoke(): Array<String> =
        NativeSignsBridge.betaNetdIdentityOverride?.invoke(fd)
            ?: if (!NativeSignsBridge.isLibraryLoaded()) emptyArray()
            else runCatching { NativeSignsBridge.nativeBetaNetdIdentity(fd) }.getOrDefault(emptyArray())
}
