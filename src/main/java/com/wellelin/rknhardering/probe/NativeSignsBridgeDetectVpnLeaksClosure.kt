/*
 * Returns VPN leak signs from the override when its result is non-null. Otherwise it uses native
 * code, or an empty array if the library is unloaded or the call fails.
 */
package com.wellelin.rknhardering.probe

internal object NativeSignsBridgeDetectVpnLeaksClosure : () -> Array<String> {
    override fun invoke(): Array<String> =
        NativeSignsBridge.detectVpnLeaksOverride?.invoke()
            ?: if (!NativeSignsBridge.isLibraryLoaded) {
                emptyArray()
            } else {
                runCatching { NativeSignsBridge.nativeDetectVpnLeaks() }.getOrDefault(emptyArray())
            }
}
