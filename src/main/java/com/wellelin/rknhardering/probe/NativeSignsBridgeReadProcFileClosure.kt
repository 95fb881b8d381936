/*
 * Reads a proc file's text, capped at maxBytes, through the override hook or else the native
 * library.
 */
package com.wellelin.rknhardering.probe

internal class NativeSignsBridgeReadProcFileClosure(
    private val path: String,
    private val maxBytes: Int,
) : () -> String? {
    override fun invoke(): String? {
        // Unlike the array closures, this returns the override's result even when it is null, so
        // native code is skipped.
        NativeSignsBridge.readProcFileOverride?.let { override -> return override(path, maxBytes) }
        if (!NativeSignsBridge.isLibraryLoaded) return null
        return runCatching { NativeSignsBridge.nativeReadProcFile(path, maxBytes) }.getOrNull()
    }
}
