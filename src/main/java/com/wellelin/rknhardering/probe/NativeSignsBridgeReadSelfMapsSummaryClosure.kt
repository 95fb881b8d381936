/*
 * Returns the self-maps summary lines from the override hook when it yields non-null, or else from
 * the native library.
 */
package com.wellelin.rknhardering.probe

internal object NativeSignsBridgeReadSelfMapsSummaryClosure : () -> Array<String> {
    override fun invoke(): Array<String> {
        NativeSignsBridge.readSelfMapsSummaryOverride?.let { override ->
            override()?.let { return it }
        }
        if (!NativeSignsBridge.isLibraryLoaded) return emptyArray()
        // Both exceptions and an unloaded library give an empty array.
        return runCatching { NativeSignsBridge.nativeReadSelfMapsSummary() }
            .getOrDefault(emptyArray())
    }
}
