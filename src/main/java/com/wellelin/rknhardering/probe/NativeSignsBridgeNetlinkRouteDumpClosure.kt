/*
 * Dumps routes for the given address family through the override or native code, passing family
 * unchanged to whichever path runs.
 */
package com.wellelin.rknhardering.probe

internal class NativeSignsBridgeNetlinkRouteDumpClosure(
    private val family: Int,
) : () -> Array<String> {
    override operator fun invoke(): Array<String> =
        NativeSignsBridge.netlinkRouteDumpOverride?.invoke(family)
            ?: if (!NativeSignsBridge.isLibraryLoaded) {
                emptyArray()
            } else {
                // Native errors give an empty array.
                runCatching { NativeSignsBridge.nativeNetlinkRouteDump(family) }.getOrDefault(emptyArray())
            }
}
