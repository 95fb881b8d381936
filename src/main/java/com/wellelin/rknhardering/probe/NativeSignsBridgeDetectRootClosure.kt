/*
 * Collects root signs as strings by checking the override, then the library state, then calling
 * native code; native failures give an empty array.
 */
package com.wellelin.rknhardering.probe

internal object NativeSignsBridgeDetectRootClosure : () -> Array<String> {
    override fun invoke(): Array<String> =
        NativeSignsBridge.detectRootOverride?.invoke()
            ?: if (!NativeSignsBridge.isLibraryLoaded) {
                emptyArray()
            } else {
                runCatching { NativeSignsBridge.nativeDetectRoot() }.getOrDefault(emptyArray())
            }
}
