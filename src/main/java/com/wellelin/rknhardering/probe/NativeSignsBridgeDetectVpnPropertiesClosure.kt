/*
 * Gives VPN property signs: a non-null override result first, then an empty array when the library
 * is absent, then native output.
 */
package com.wellelin.rknhardering.probe

internal object NativeSignsBridgeDetectVpnPropertiesClosure : () -> Array<String> {
    override fun invoke(): Array<String> =
        NativeSignsBridge.detectVpnPropertiesOverride?.invoke()
            ?: if (!NativeSignsBridge.isLibraryLoaded) {
                emptyArray()
            } else {
                // Exceptions map to an empty array.
                runCatching { NativeSignsBridge.nativeDetectVpnProperties() }.getOrDefault(emptyArray())
            }
}
