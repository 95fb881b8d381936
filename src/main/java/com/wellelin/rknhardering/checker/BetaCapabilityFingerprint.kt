/*
 * Describes the environment that a cached probe result depends on and reduces it to one string
 * key. Any change to a field, including the privileged backend's uid or versions, yields a
 * different key, which invalidates the cache.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.model.PrivilegedProbeProvider
import java.security.MessageDigest

data class BetaCapabilityFingerprint(
    val sdk: Int,
    val manufacturer: String,
    val model: String,
    val buildFingerprint: String,
    val kernelRelease: String,
    val appVersionCode: Long,
    val abi: String,
    val selinuxEnforcing: Boolean?,
    val privilegedProvider: PrivilegedProbeProvider = PrivilegedProbeProvider.NONE,
    val privilegedProviderUid: Int? = null,
    val privilegedProtocolVersion: Int? = null,
    val privilegedBackendVersion: Int? = null,
) {
    // SHA-256 hex digest of all fields joined with NUL separators.
    fun cacheKey(): String {
        // Nulls join as the text "null". The NUL separator keeps neighbouring fields from merging,
        // so "ab"+"c" and "a"+"bc" differ.
        val raw = listOf(
            sdk,
            manufacturer,
            model,
            buildFingerprint,
            kernelRelease,
            appVersionCode,
            abi,
            selinuxEnforcing,
            privilegedProvider.name,
            privilegedProviderUid,
            privilegedProtocolVersion,
            privilegedBackendVersion,
        ).joinToString(separator = "\u0000")
        val digest = MessageDigest.getInstance("SHA-256").digest(raw.toByteArray())
        // Masking turns a signed byte such as -1 into 255, formatted "ff", giving 64 lowercase hex
        // characters.
        return digest.joinToString(separator = "") { byte ->
            "%02x".format(byte.toInt() and 0xFF)
        }
    }
}
