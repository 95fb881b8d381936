/*
 * Maps the interface name to an index, with 0 as the fallback for an unloaded library, a blank
 * name or a native failure.
 */
package com.wellelin.rknhardering.probe

internal class NativeSignsBridgeIfNameToIndexClosure(
    private val name: String,
) : () -> Int {
    override operator fun invoke(): Int =
        NativeSignsBridge.ifNameToIndexOverride?.invoke(name)
            ?: if (!NativeSignsBridge.isLibraryLoaded || name.isBlank()) {
                0
            } else {
                runCatching { NativeSignsBridge.nativeIfNameToIndex(name) }.getOrDefault(0)
            }
}
