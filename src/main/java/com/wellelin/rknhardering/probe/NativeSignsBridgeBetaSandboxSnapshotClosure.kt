/*
 * Defers the sandbox snapshot over the given paths. Paths and aggressive pass unchanged to the
 * override or, when it gives no result, to the native call.
 */
package com.wellelin.rknhardering.probe

internal class NativeSignsBridgeBetaSandboxSnapshotClosure(
    private val paths: Array<String>,
    private val aggressive: Boolean,
) : () -> Array<String> {
    /**
     * A throwable from the native call becomes an empty array, but the override call sits outside
     * runCatching.
     */
    override fun invoke(): Array<String> =
        NativeSignsBridge.betaSandboxSnapshotOverride?.invoke(paths, aggressive)
            ?: if (!NativeSignsBridge.isLibraryLoaded()) emptyArray()
            else runCatching { NativeSignsBridge.nativeBetaSandboxSnapshot(paths, aggressive) }.getOrDefault(emptyArray())
}
