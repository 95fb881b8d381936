/*
 * Lazily fetches netlink sock-diag lines for the stored family and protocol, preferring the
 * bridge's override hook over the native library.
 */
package com.wellelin.rknhardering.probe

internal class NativeSignsBridgeNetlinkSockDiagClosure(
    private val family: Int,
    private val protocol: Int,
) : () -> Array<String> {
    override fun invoke(): Array<String> {
        // A null result from the override falls through to the native path instead of being
        // returned.
        NativeSignsBridge.netlinkSockDiagOverride?.let { override ->
            override(family, protocol)?.let { return it }
        }
        if (!NativeSignsBridge.isLibraryLoaded) return emptyArray()
        // Any exception from the native call becomes an empty array.
        return runCatching { NativeSignsBridge.nativeNetlinkSockDiag(family, protocol) }
            .getOrDefault(emptyArray())
    }
}
