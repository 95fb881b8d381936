/*
 * Returns probe feature-flag strings, using the override hook's result when it is non-null and
 * otherwise calling the native library.
 */
package com.wellelin.rknhardering.probe

internal object NativeSignsBridgeProbeFeatureFlagsClosure : () -> Array<String> {
    override fun invoke(): Array<String> {
        NativeSignsBridge.probeFeatureFlagsOverride?.let { override ->
            override()?.let { return it }
        }
        if (!NativeSignsBridge.isLibraryLoaded) return emptyArray()
        // A thrown error yields an empty array, the same as an unloaded library.
        return runCatching { NativeSignsBridge.nativeProbeFeatureFlags() }
            .getOrDefault(emptyArray())
    }
}
