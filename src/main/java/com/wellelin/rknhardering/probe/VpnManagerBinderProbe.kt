/*
 * Reads one user's VPN state from the system VPN binder service through hidden, non-SDK interfaces
 * and packs it into one snapshot. inspect picks the service by SDK level, opens a session through
 * HiddenAndroidApiBridge.withBinderService, then runs five per-item calls on that session. Each
 * item keeps its own HiddenCallResult, so a denied or missing method affects only that field. The
 * helpers pass non-success results through unchanged and check the runtime type of each successful
 * value, turning a wrong type into a Failure. Fields of the returned parcelable objects are read
 * by reflection and become null when they are absent or have another type.
 */
package com.wellelin.rknhardering.probe

import android.os.Build

object VpnManagerBinderProbe {

    /**
     * Holds every binder method name that the calls below pass to invokeExact. Both the allowlist
     * and whitelist spellings are listed because lockdownAllowlistSize picks one of them by SDK
     * level.
     */
    internal val readOnlyMethodNames = setOf(
        "getVpnConfig",
        "getLegacyVpnInfo",
        "getAlwaysOnVpnPackage",
        "isVpnLockdownEnabled",
        "getVpnLockdownAllowlist",
        "getVpnLockdownWhitelist"
    )

    /**
     * From Android 12 (S, API 31) the VPN calls live on vpn_management behind IVpnManager, and
     * earlier they live on connectivity behind IConnectivityManager. For example, sdk 31 gives
     * vpn_management and sdk 30 gives connectivity.
     */
    internal fun serviceSpecForSdk(sdk: Int): BinderServiceSpec {
        return if (sdk >= Build.VERSION_CODES.S) {
            BinderServiceSpec(
                serviceName = "vpn_management",
                descriptor = "android.net.IVpnManager",
                interfaceClassName = "android.net.IVpnManager"
            )
        } else {
            BinderServiceSpec(
                serviceName = "connectivity",
                descriptor = "android.net.IConnectivityManager",
                interfaceClassName = "android.net.IConnectivityManager"
            )
        }
    }

    /**
     * The snapshot is always wrapped in Success inside the session block, even when every field
     * holds a non-success result. The fields are evaluated in the order written, and all of them
     * use the same session.
     */
    fun inspect(userId: Int): HiddenCallResult<VpnManagerBinderSnapshot> {
        val spec = serviceSpecForSdk(Build.VERSION.SDK_INT)
        return HiddenAndroidApiBridge.withBinderService(spec) { session ->
            HiddenCallResult.Success(
                VpnManagerBinderSnapshot(
                    config = vpnConfig(session, userId),
                    legacyInfo = legacyVpnInfo(session, userId),
                    alwaysOnPackage = nullableStringCall(session, "getAlwaysOnVpnPackage", userId),
                    lockdownEnabled = booleanCall(session, "isVpnLockdownEnabled", userId),
                    lockdownAllowlistSize = lockdownAllowlistSize(session, userId)
                )
            )
        }
    }

    internal fun vpnConfig(
        session: HiddenBinderSession,
        userId: Int
    ): HiddenCallResult<VpnConfigFacts> {
        // The class is resolved first because it is needed both as the expected return type and
        // for the isInstance check. If it cannot be loaded, this returns Unavailable without
        // making any binder call.
        val vpnConfigClass = hiddenClass("com.android.internal.net.VpnConfig")
            ?: return HiddenCallResult.Unavailable("com.android.internal.net.VpnConfig unavailable")
        return when (
            val call = HiddenAndroidApiBridge.invokeExact(
                session = session,
                spec = HiddenMethodSpec(
                    name = "getVpnConfig",
                    parameterTypes = listOf(Int::class.javaPrimitiveType!!),
                    returnType = vpnConfigClass
                ),
                arguments = arrayOf(userId)
            )
        ) {
            is HiddenCallResult.Unavailable -> call
            is HiddenCallResult.PermissionDenied -> call
            is HiddenCallResult.Unsupported -> call
            is HiddenCallResult.Skipped -> call
            is HiddenCallResult.Failure -> call
            is HiddenCallResult.Success -> {
                val config = call.value
                // A null return means the user has no active VPN config. It is reported as
                // present=false with the other facts null, not as an error.
                if (config == null) {
                    HiddenCallResult.Success(
                        VpnConfigFacts(present = false, interfaceName = null, ownerPackage = null, legacy = null)
                    )
                } else if (!vpnConfigClass.isInstance(config)) {
                    // A non-null value of an unexpected class is treated as malformed rather than
                    // read, so no reflection runs on a foreign object.
                    malformed("getVpnConfig returned ${config.javaClass.name}")
                } else {
                    // Each of the three fields is read on its own, so any one of them can come
                    // back null while present stays true.
                    HiddenCallResult.Success(
                        VpnConfigFacts(
                            present = true,
                            interfaceName = readOptionalField(vpnConfigClass, config, "interfaze", String::class.java),
                            ownerPackage = readOptionalField(vpnConfigClass, config, "user", String::class.java),
                            legacy = readOptionalField(vpnConfigClass, config, "legacy", Boolean::class.javaPrimitiveType!!)
                        )
                    )
                }
            }
        }
    }

    internal fun legacyVpnInfo(
        session: HiddenBinderSession,
        userId: Int
    ): HiddenCallResult<LegacyVpnFacts> {
        // This follows the same pattern as vpnConfig: a class that cannot be loaded short-circuits
        // to Unavailable before any call is made.
        val legacyClass = hiddenClass("com.android.internal.net.LegacyVpnInfo")
            ?: return HiddenCallResult.Unavailable("com.android.internal.net.LegacyVpnInfo unavailable")
        return when (
            val call = HiddenAndroidApiBridge.invokeExact(
                session = session,
                spec = HiddenMethodSpec(
                    name = "getLegacyVpnInfo",
                    parameterTypes = listOf(Int::class.javaPrimitiveType!!),
                    returnType = legacyClass
                ),
                arguments = arrayOf(userId)
            )
        ) {
            is HiddenCallResult.Unavailable -> call
            is HiddenCallResult.PermissionDenied -> call
            is HiddenCallResult.Unsupported -> call
            is HiddenCallResult.Skipped -> call
            is HiddenCallResult.Failure -> call
            is HiddenCallResult.Success -> {
                val info = call.value
                if (info == null) {
                    HiddenCallResult.Success(LegacyVpnFacts(present = false, state = null))
                } else if (!legacyClass.isInstance(info)) {
                    malformed("getLegacyVpnInfo returned ${info.javaClass.name}")
                } else {
                    // state must be declared as a primitive int. A boxed Integer or a missing
                    // field yields state=null.
                    HiddenCallResult.Success(
                        LegacyVpnFacts(
                            present = true,
                            state = readOptionalField(legacyClass, info, "state", Int::class.javaPrimitiveType!!)
                        )
                    )
                }
            }
        }
    }

    internal fun nullableStringCall(
        session: HiddenBinderSession,
        methodName: String,
        userId: Int
    ): HiddenCallResult<String?> {
        // Null is a valid answer here, for example when no always-on package is set, and passes
        // through as Success(null).
        return when (val call = invokeUserCall(session, methodName, String::class.java, userId)) {
            is HiddenCallResult.Unavailable -> call
            is HiddenCallResult.PermissionDenied -> call
            is HiddenCallResult.Unsupported -> call
            is HiddenCallResult.Skipped -> call
            is HiddenCallResult.Failure -> call
            is HiddenCallResult.Success -> {
                // For example, a returned Integer 5 becomes a Failure, while null or "pkg" both
                // pass.
                if (call.value != null && call.value !is String) {
                    malformed("$methodName returned ${call.value.javaClass.name}")
                } else {
                    HiddenCallResult.Success(call.value as String?)
                }
            }
        }
    }

    internal fun booleanCall(
        session: HiddenBinderSession,
        methodName: String,
        userId: Int
    ): HiddenCallResult<Boolean> {
        return when (
            val call = invokeUserCall(session, methodName, Boolean::class.javaPrimitiveType!!, userId)
        ) {
            is HiddenCallResult.Unavailable -> call
            is HiddenCallResult.PermissionDenied -> call
            is HiddenCallResult.Unsupported -> call
            is HiddenCallResult.Skipped -> call
            is HiddenCallResult.Failure -> call
            is HiddenCallResult.Success -> {
                // Unlike nullableStringCall, null is not accepted here. A null or non-Boolean
                // value becomes a malformed Failure, because the expected return type is primitive
                // boolean.
                val value = call.value as? Boolean
                if (value != null) {
                    HiddenCallResult.Success(value)
                } else {
                    malformed("$methodName returned ${call.value?.javaClass?.name ?: "null"}")
                }
            }
        }
    }

    internal fun lockdownAllowlistSize(
        session: HiddenBinderSession,
        userId: Int
    ): HiddenCallResult<Int?> {
        // The method name follows the same SDK split as serviceSpecForSdk, so S and later use the
        // Allowlist spelling.
        val methodName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            "getVpnLockdownAllowlist"
        } else {
            "getVpnLockdownWhitelist"
        }
        return when (val call = invokeUserCall(session, methodName, List::class.java, userId)) {
            is HiddenCallResult.Unavailable -> call
            is HiddenCallResult.PermissionDenied -> call
            is HiddenCallResult.Unsupported -> call
            is HiddenCallResult.Skipped -> call
            is HiddenCallResult.Failure -> call
            is HiddenCallResult.Success -> {
                val value = call.value
                // A null list stays distinct from an empty list: null gives Success(null), while
                // an empty list gives Success(0).
                if (value == null) {
                    HiddenCallResult.Success(null)
                } else if (value !is List<*> || value.any { it !is String }) {
                    malformed("$methodName returned malformed list")
                } else {
                    HiddenCallResult.Success(value.size)
                }
            }
        }
    }

    /**
     * Each per-user call takes exactly one primitive int parameter. Only the name and the expected
     * return type change between calls.
     */
    private fun invokeUserCall(
        session: HiddenBinderSession,
        methodName: String,
        returnType: Class<*>,
        userId: Int
    ): HiddenCallResult<Any?> {
        return HiddenAndroidApiBridge.invokeExact(
            session = session,
            spec = HiddenMethodSpec(
                name = methodName,
                parameterTypes = listOf(Int::class.javaPrimitiveType!!),
                returnType = returnType
            ),
            arguments = arrayOf(userId)
        )
    }

    private fun hiddenClass(name: String): Class<*>? {
        // runCatching catches any Throwable, so a missing class or a linkage error both give null.
        return runCatching { Class.forName(name) }.getOrNull()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> readOptionalField(owner: Class<*>, target: Any, name: String, type: Class<*>): T? {
        // getDeclaredField looks only at fields declared on owner itself, not inherited ones. Any
        // reflection exception turns into null.
        return runCatching {
            val field = owner.getDeclaredField(name)
            // The field type must match exactly, so a boxed Boolean field does not match the
            // primitive boolean type. The return inside the inline runCatching lambda exits
            // readOptionalField directly with null.
            if (field.type != type) {
                return null
            }
            // The cast to T is unchecked under erasure, so the field type comparison above is the
            // only real type check.
            field.get(target) as? T
        }.getOrNull()
    }

    private fun HiddenCallResult<*>.valueOrReturn(
        failure: (HiddenCallResult<Nothing>) -> Nothing
    ): Any? {
        return when (this) {
            is HiddenCallResult.Success -> value
            is HiddenCallResult.Unavailable -> failure(this)
            is HiddenCallResult.PermissionDenied -> failure(this)
            is HiddenCallResult.Unsupported -> failure(this)
            is HiddenCallResult.Skipped -> failure(this)
            is HiddenCallResult.Failure -> failure(this)
        }
    }

    /**
     * T is free, so this fits any helper's result type. The MALFORMED_RESPONSE prefix marks type
     * mismatches apart from other Failure reasons.
     */
    private fun <T> malformed(reason: String): HiddenCallResult<T> {
        return HiddenCallResult.Failure("MALFORMED_RESPONSE: $reason")
    }
}
