/*
 * Defers the inet diag by cookie probe for one descriptor, trying the override, the native call
 * and an empty array in that order.
 */
package com.wellelin.rknhardering.probe

import com.wellelin.rknhardering.ScanCancellationSignal

internal class NativeSignsBridgeBetaInetDiagByCookieClosure(
    private val fd: Int,
    private val cancellationSignal: ScanCancellationSignal,
) : () -> Array<String> {
    /**
     * A null result from the override also falls through to the native path through the elvis
     * operator.
     */
    override fun invoke(): Array<String> =
        NativeSignsBridge.betaInetDiagByCookieOverride?.invoke(fd)
            ?: if (!NativeSignsBridge.isLibraryLoaded()) emptyArray()
            else runCatching { NativeSignsBridge.nativeBetaInetDiagByCookie(fd, cancellationSignal) }.getOrDefault(emptyArray())
}
