/*
 * Returns the interface dump as strings, preferring a non-null override result, then native
 * output, with an empty array on failure.
 */
package com.wellelin.rknhardering.probe

internal object NativeSignsBridgeInterfaceDumpClosure : () -> Array<String> {
    override fun invoke(): Array<String> =
        NativeSignsBridge.interfaceDumpOverride?.invoke()
            ?: if (!NativeSignsBridge.isLibraryLoaded) {
                emptyArray()
            } else {
                runCatching { NativeSignsBridge.nativeInterfaceDump() }.getOrDefault(emptyArray())
            }
}
