/*
 * Lists interface addresses as strings through the override, else native code. An unloaded library
 * or a native failure gives an empty array.
 */
package com.wellelin.rknhardering.probe

internal object NativeSignsBridgeGetIfAddrsClosure : () -> Array<String> {
    override fun invoke(): Array<String> =
        NativeSignsBridge.getIfAddrsOverride?.invoke()
            ?: if (!NativeSignsBridge.isLibraryLoaded) {
                emptyArray()
            } else {
                runCatching { NativeSignsBridge.nativeGetIfAddrs() }.getOrDefault(emptyArray())
            }
}
