/*
 * Reports library integrity results. When the library isn't loaded and no override answers, the
 * result is empty instead of an error.
 */
package com.wellelin.rknhardering.probe

internal object NativeSignsBridgeLibraryIntegrityClosure : () -> Array<String> {
    override fun invoke(): Array<String> =
        NativeSignsBridge.libraryIntegrityOverride?.invoke()
            ?: if (!NativeSignsBridge.isLibraryLoaded) {
                emptyArray()
            } else {
                runCatching { NativeSignsBridge.nativeLibraryIntegrity() }.getOrDefault(emptyArray())
            }
}
