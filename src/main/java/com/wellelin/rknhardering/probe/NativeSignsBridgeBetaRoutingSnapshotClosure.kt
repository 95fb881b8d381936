/*
 * Defers the routing snapshot for fd and uid. The override hook is consulted first, then the
 * native call, with an empty array as the last resort.
 */
package com.wellelin.rknhardering.probe

import com.wellelin.rknhardering.ScanCancellationSignal

internal class NativeSignsBridgeBetaRoutingSnapshotClosure(
    private val fd: Int,
    private val uid: Int,
    private val cancellationSignal: ScanCancellationSignal,
) : () -> Array<String> {
    /**
     * The cancellation signal is passed only to the native call, not to the override.
     */
    override fun invoke(): Array<String> =
        NativeSignsBridge.betaRoutingSnapshotOverride?.invoke(fd, uid)
            ?: if (!NativeSignsBridge.isLibraryLoaded()) emptyArray()
            else runCatching { NativeSignsBridge.nativeBetaRoutingSnapshot(fd, uid, cancellationSignal) }.getOrDefault(emptyArray())
}
