/*
 * Returns VPN syscall signs. The override call sits outside runCatching, so only native failures
 * are turned into an empty array.
 */
package com.wellelin.rknhardering.probe

internal object NativeSignsBridgeDetectVpnSyscallsClosure : () -> Array<String> {
    override fun invoke(): Array<String> =
        NativeSignsBridge.detectVpnSyscallsOverride?.invoke()
            ?: if (!NativeSignsBridge.isLibraryLoaded) {
                emptyArray()
            } else {
                runCatching { NativeSignsBridge.nativeDetectVpnSyscalls() }.getOrDefault(emptyArray())
            }
}
