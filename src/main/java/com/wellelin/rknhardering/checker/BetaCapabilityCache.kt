/*
 * Caches per-probe availability results in private shared preferences and ties them to a
 * fingerprint of the device, app build and privileged-probe backend. currentFingerprint gathers
 * those facts. store writes the map together with the fingerprint's cache key, and load returns
 * the map only when the stored key matches. Both load and store default to a fingerprint with no
 * privileged provider, so a caller using one must pass the same fingerprint to both, or load
 * returns an empty map.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import android.os.Build
import android.system.Os
import androidx.core.content.edit
import com.wellelin.rknhardering.model.PrivilegedProbeProvider
import com.wellelin.rknhardering.model.ProbeAvailability
import java.io.File
import org.json.JSONObject

object BetaCapabilityCache {
    private const val PREFS_NAME = "beta_capability_cache"
    private const val PREF_FINGERPRINT = "fingerprint"
    private const val PREF_AVAILABILITY = "availability"

    fun currentFingerprint(
        context: Context,
        privilegedProvider: PrivilegedProbeProvider = PrivilegedProbeProvider.NONE,
        privilegedProviderUid: Int? = null,
        privilegedProtocolVersion: Int? = null,
        privilegedBackendVersion: Int? = null,
    ): BetaCapabilityFingerprint {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // Absent Build strings become empty, and a failing uname gives "unknown", so building the
        // fingerprint does not fail on these values.
        return BetaCapabilityFingerprint(
            sdk = Build.VERSION.SDK_INT,
            manufacturer = Build.MANUFACTURER.orEmpty(),
            model = Build.MODEL.orEmpty(),
            buildFingerprint = Build.FINGERPRINT.orEmpty(),
            kernelRelease = runCatching { Os.uname().release }.getOrDefault("unknown"),
            appVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // From API 28 the long version code also carries the major version; older releases
                // only expose the int code.
                packageInfo.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toLong()
            },
            abi = Build.SUPPORTED_ABIS.firstOrNull().orEmpty(),
            selinuxEnforcing = readSelinuxEnforcing(),
            privilegedProvider = privilegedProvider,
            privilegedProviderUid = privilegedProviderUid,
            privilegedProtocolVersion = privilegedProtocolVersion,
            privilegedBackendVersion = privilegedBackendVersion,
        )
    }

    fun load(
        context: Context,
        fingerprint: BetaCapabilityFingerprint = currentFingerprint(context),
    ): Map<String, ProbeAvailability> {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Cached entries are only valid for the exact same device/app fingerprint.
        if (prefs.getString(PREF_FINGERPRINT, null) != fingerprint.cacheKey()) {
            // A missing stored key also lands here; stale data is not deleted, only replaced by
            // the next store.
            return emptyMap()
        }
        val availabilityJson = prefs.getString(PREF_AVAILABILITY, null) ?: return emptyMap()
        // Any JSON parse failure yields an empty map rather than an exception.
        return runCatching {
            val json = JSONObject(availabilityJson)
            buildMap<String, ProbeAvailability> {
                for (key in json.keys()) {
                    // An unknown enum name drops only that entry, so one bad value does not
                    // discard the rest.
                    val value = runCatching { ProbeAvailability.valueOf(json.getString(key)) }.getOrNull() ?: continue
                    put(key, value)
                }
            }
        }.getOrDefault(emptyMap())
    }

    fun store(
        context: Context,
        availability: Map<String, ProbeAvailability>,
        fingerprint: BetaCapabilityFingerprint = currentFingerprint(context),
    ) {
        val json = JSONObject().apply {
            // Sorting makes equal maps serialize to the same JSON text.
            availability.toSortedMap().forEach { (key, value) ->
                put(key, value.name)
            }
        }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit(commit = true) {
                // Key and data go in one synchronous commit, so they are saved together and the
                // call blocks until written.
                putString(PREF_FINGERPRINT, fingerprint.cacheKey())
                putString(PREF_AVAILABILITY, json.toString())
            }
    }

    /**
     * Null covers both an unreadable file and content other than "1" or "0", and it is hashed as
     * its own value.
     */
    private fun readSelinuxEnforcing(): Boolean? {
        return runCatching {
            when (File("/sys/fs/selinux/enforce").readText().trim()) {
                "1" -> true
                "0" -> false
                else -> null
            }
        }.getOrNull()
    }
}
