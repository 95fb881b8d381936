/*
 * Returns advanced VPN signs. The singleton holds no state, so every call rereads the override and
 * the library flag from NativeSignsBridge.
 */
package com.wellelin.rknhardering.probe

internal object NativeSignsBridgeDetectVpnAdvancedClosure : () -> Array<String> {
    override fun invoke(): Array<String> =
        NativeSignsBridge.detectVpnAdvancedOverride?.invoke()
            ?: if (!NativeSignsBridge.isLibraryLoaded) {
                emptyArray()
            } else {
                // Thrown errors become an empty array.
                runCatching { NativeSignsBridge.nativeDetectVpnAdvanced() }.getOrDefault(emptyArray())
            }
}
