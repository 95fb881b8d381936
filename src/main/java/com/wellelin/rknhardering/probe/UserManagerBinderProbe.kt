/*
 * Reads Android user and profile facts through the hidden user-manager and activity-manager binder
 * interfaces and returns each one wrapped in a HiddenCallResult. Every query calls one exact
 * method signature through HiddenAndroidApiBridge, then checks the raw reply's runtime type with
 * small converters (asInt, asBoolean, asNullableString) before returning Success. A wrong or
 * missing reply becomes a Failure prefixed MALFORMED_RESPONSE; any other non-success variant
 * passes through unchanged. inspect gathers three of these queries in one snapshot, and
 * foregroundUserId tries the static ActivityManager call before falling back to the activity
 * binder.
 */
package com.wellelin.rknhardering.probe

import android.app.ActivityManager
import android.os.Build
import kotlin.NoWhenBranchMatchedException

object UserManagerBinderProbe {
    private val userService = BinderServiceSpec(
        serviceName = "user",
        descriptor = "android.os.IUserManager",
        interfaceClassName = "android.os.IUserManager",
    )

    private val activityService = BinderServiceSpec(
        serviceName = "activity",
        descriptor = "android.app.IActivityManager",
        interfaceClassName = "android.app.IActivityManager",
    )

    /**
     * Names the binder methods this object invokes: four on the user service plus
     * getCurrentUserId, which lives on the activity service; the static
     * ActivityManager.getCurrentUser is not listed.
     */
    internal val readOnlyMethodNames: Set<String> = setOf(
        "getProfileType",
        "getProfileParent",
        "isUserOfType",
        "isSameProfileGroup",
        "getCurrentUserId",
    )

    /**
     * The outer result is Success whenever the user-service session callback runs; each snapshot
     * field keeps its own result, so a snapshot can hold a Failure or Unsupported field.
     * foregroundUserId ignores this session and makes its own calls.
     */
    fun inspect(userId: Int): HiddenCallResult<UserManagerBinderSnapshot> =
        HiddenAndroidApiBridge.withBinderService(userService) { session ->
            HiddenCallResult.Success(
                UserManagerBinderSnapshot(
                    profileType = profileType(session, userId),
                    profileParentUserId = profileParentUserId(session, userId),
                    foregroundUserId = foregroundUserId(),
                )
            )
        }

    /**
     * Checks the API level before opening the user service, so on API 28 and below no binder call
     * is made; the private overload repeats the check for the inspect path.
     */
    fun profileType(userId: Int): HiddenCallResult<String?> {
        if (Build.VERSION.SDK_INT < 29) {
            return HiddenCallResult.Unsupported("User types require API 29+")
        }
        return HiddenAndroidApiBridge.withBinderService(userService) { session ->
            profileType(session, userId)
        }
    }

    /**
     * Targets the exact (int, String) -> boolean signature; asBoolean turns a null reply into a
     * malformed Failure rather than false.
     */
    fun isUserOfType(userId: Int, userType: String): HiddenCallResult<Boolean> {
        if (Build.VERSION.SDK_INT < 29) {
            return HiddenCallResult.Unsupported("isUserOfType requires API 29+")
        }
        return HiddenAndroidApiBridge.withBinderService(userService) { session ->
            asBoolean(
                HiddenAndroidApiBridge.invokeExact(
                    session = session,
                    spec = HiddenMethodSpec(
                        name = "isUserOfType",
                        parameterTypes = listOf(Int::class.javaPrimitiveType!!, String::class.java),
                        returnType = Boolean::class.javaPrimitiveType!!,
                    ),
                    arguments = arrayOf(userId, userType),
                ),
                "IUserManager.isUserOfType",
            )
        }
    }

    /**
     * Has no API-level gate, unlike the user-type queries, so it is attempted on every SDK
     * version.
     */
    fun isSameProfileGroup(firstUserId: Int, secondUserId: Int): HiddenCallResult<Boolean> =
        HiddenAndroidApiBridge.withBinderService(userService) { session ->
            asBoolean(
                HiddenAndroidApiBridge.invokeExact(
                    session = session,
                    spec = HiddenMethodSpec(
                        name = "isSameProfileGroup",
                        parameterTypes = listOf(
                            Int::class.javaPrimitiveType!!,
                            Int::class.javaPrimitiveType!!,
                        ),
                        returnType = Boolean::class.javaPrimitiveType!!,
                    ),
                    arguments = arrayOf(firstUserId, secondUserId),
                ),
                "IUserManager.isSameProfileGroup",
            )
        }

    /**
     * Returns the user id from the static ActivityManager.getCurrentUser when it succeeds,
     * validated by asInt.
     */
    fun foregroundUserId(): HiddenCallResult<Int> {
        val publicResult = HiddenAndroidApiBridge.invokeOnClass(
            ownerClass = ActivityManager::class.java,
            target = ActivityManager::class.java,
            spec = HiddenMethodSpec(
                name = "getCurrentUser",
                parameterTypes = emptyList(),
                returnType = Int::class.javaPrimitiveType!!,
            ),
            arguments = emptyArray(),
        )
        if (publicResult is HiddenCallResult.Success) {
            return asInt(publicResult, "ActivityManager.getCurrentUser")
        }
        // A permission denial is returned as is and does not try the binder fallback.
        if (publicResult is HiddenCallResult.PermissionDenied) {
            return publicResult
        }

        // Any other failure of the static call falls back to the activity binder.
        return HiddenAndroidApiBridge.withBinderService(activityService) { session ->
            asInt(
                HiddenAndroidApiBridge.invokeExact(
                    session = session,
                    spec = HiddenMethodSpec(
                        name = "getCurrentUserId",
                        parameterTypes = emptyList(),
                        returnType = Int::class.javaPrimitiveType!!,
                    ),
                    arguments = emptyArray(),
                ),
                "IActivityManager.getCurrentUserId",
            )
        }
    }

    /**
     * The API check here covers callers such as inspect that already hold a session and skip the
     * public overload's gate.
     */
    private fun profileType(session: HiddenBinderSession, userId: Int): HiddenCallResult<String?> {
        if (Build.VERSION.SDK_INT < 29) {
            return HiddenCallResult.Unsupported("User types require API 29+")
        }
        return asNullableString(
            HiddenAndroidApiBridge.invokeExact(
                session = session,
                spec = HiddenMethodSpec(
                    name = "getProfileType",
                    parameterTypes = listOf(Int::class.javaPrimitiveType!!),
                    returnType = String::class.java,
                ),
                arguments = arrayOf(userId),
            ),
            "IUserManager.getProfileType",
        )
    }

    private fun profileParentUserId(
        session: HiddenBinderSession,
        userId: Int,
    ): HiddenCallResult<Int?> {
        // UserInfo is loaded by name because it is hidden; a load failure is classified and
        // returned before any binder call is made.
        val userInfoClass = try {
            Class.forName("android.content.pm.UserInfo")
        } catch (throwable: Throwable) {
            return HiddenAndroidApiBridge.classifyThrowable(throwable, "UserInfo class")
        }

        val result = HiddenAndroidApiBridge.invokeExact(
            session = session,
            spec = HiddenMethodSpec(
                name = "getProfileParent",
                parameterTypes = listOf(Int::class.javaPrimitiveType!!),
                returnType = userInfoClass,
            ),
            arguments = arrayOf(userId),
        )
        if (result is HiddenCallResult.Success) {
            // A null reply is treated as having no profile parent and becomes Success(null), not a
            // malformed response.
            val value = result.value ?: return HiddenCallResult.Success<Int?>(null)
            if (!userInfoClass.isInstance(value)) {
                return malformed("IUserManager.getProfileParent returned ${value.javaClass.name}")
            }
            return try {
                // The id is read reflectively and must be a primitive int field; for example, a
                // parent UserInfo whose id is 0 yields Success(0).
                val idField = userInfoClass.getDeclaredField("id")
                if (idField.type != Int::class.javaPrimitiveType) {
                    return malformed("UserInfo.id signature mismatch")
                }
                HiddenCallResult.Success(idField.getInt(value))
            } catch (throwable: Throwable) {
                HiddenAndroidApiBridge.classifyThrowable(throwable, "UserInfo.id")
            }
        }
        // Success already returned above, and the sealed variants are the six shown in
        // asNullableString, so else is reached by no listed variant; the others are re-typed to
        // Int? and returned.
        return when (result) {
            is HiddenCallResult.Unavailable -> result
            is HiddenCallResult.PermissionDenied -> result
            is HiddenCallResult.Unsupported -> result
            is HiddenCallResult.Skipped -> result
            is HiddenCallResult.Failure -> result
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Accepts a null string as a valid reply, unlike asBoolean and asInt.
     */
    private fun asNullableString(
        result: HiddenCallResult<*>,
        operation: String,
    ): HiddenCallResult<String?> =
        when (result) {
            is HiddenCallResult.Success<*> -> {
                val value = result.value
                // Rejects only a non-null, non-String value, for example an Integer, which gives
                // "IUserManager.getProfileType returned java.lang.Integer".
                if (value != null && value !is String) {
                    malformed("$operation returned ${value.javaClass.name}")
                } else {
                    HiddenCallResult.Success(value as? String)
                }
            }

            is HiddenCallResult.Unavailable -> result
            is HiddenCallResult.PermissionDenied -> result
            is HiddenCallResult.Unsupported -> result
            is HiddenCallResult.Skipped -> result
            is HiddenCallResult.Failure -> result
        }

    /**
     * Maps Success(true/false) through; Success(null) gives "<operation> returned null", and a
     * non-Boolean gives "<operation> returned <class name>".
     */
    private fun asBoolean(
        result: HiddenCallResult<*>,
        operation: String,
    ): HiddenCallResult<Boolean> =
        when (result) {
            is HiddenCallResult.Success<*> -> result.value?.let {
                (it as? Boolean)?.let { boolean -> HiddenCallResult.Success(boolean) }
                    ?: malformed("$operation returned ${it.javaClass.name}")
            } ?: malformed("$operation returned null")

            is HiddenCallResult.Unavailable -> result
            is HiddenCallResult.PermissionDenied -> result
            is HiddenCallResult.Unsupported -> result
            is HiddenCallResult.Skipped -> result
            is HiddenCallResult.Failure -> result
        }

    /**
     * Reflection hands back a boxed Integer, which as? Int accepts; a null or a value of another
     * type becomes a malformed Failure naming the operation.
     */
    private fun asInt(
        result: HiddenCallResult<*>,
        operation: String,
    ): HiddenCallResult<Int> =
        when (result) {
            is HiddenCallResult.Success<*> -> result.value?.let {
                (it as? Int)?.let { intValue -> HiddenCallResult.Success(intValue) }
                    ?: malformed("$operation returned ${it.javaClass.name}")
            } ?: malformed("$operation returned null")

            is HiddenCallResult.Unavailable -> result
            is HiddenCallResult.PermissionDenied -> result
            is HiddenCallResult.Unsupported -> result
            is HiddenCallResult.Skipped -> result
            is HiddenCallResult.Failure -> result
        }

    /**
     * Builds the Failure message from a fixed prefix, so "UserInfo.id signature mismatch" becomes
     * "MALFORMED_RESPONSE: UserInfo.id signature mismatch".
     */
    private fun <T> malformed(reason: String): HiddenCallResult<T> =
        HiddenCallResult.Failure("MALFORMED_RESPONSE: $reason")
}
