/*
 * Returns emulator signs as strings: the override result if non-null, else an empty array when the
 * library isn't loaded, else the native result.
 */
package com.wellelin.rknhardering.probe

internal object NativeSignsBridgeDetectEmulatorClosure : () -> Array<String> {
    override fun invoke(): Array<String> =
        NativeSignsBridge.detectEmulatorOverride?.invoke()
            ?: if (!NativeSignsBridge.isLibraryLoaded) {
                emptyArray()
            } else {
                // Any exception from the native call gives an empty array.
                runCatching { NativeSignsBridge.nativeDetectEmulator() }.getOrDefault(emptyArray())
            }
}
