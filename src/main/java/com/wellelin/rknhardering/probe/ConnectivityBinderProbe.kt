/*
 * Finds which network the system treats as active for a given uid and packages it with public
 * ConnectivityManager data into a snapshot. It first calls the hidden getActiveNetworkForUid
 * method on the ConnectivityManager instance. If that call fails in any way other than a
 * permission denial, it calls the same method directly on the connectivity Binder service. A
 * successful Network, or null, is then compared with the public active network and enriched with
 * capabilities and link properties. Every outcome is returned as a HiddenCallResult rather than
 * thrown.
 */
package com.wellelin.rknhardering.probe

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Process

/**
 * Reads the effective network for a uid through ConnectivityManager, falling back
 * to a direct call on the connectivity Binder service when the hidden method
 * cannot be invoked on the manager.
 */
object ConnectivityBinderProbe {
    /**
     * Used only by the Binder fallback in effectiveNetworkForUid, where withBinderService opens a
     * session for it.
     */
    private val connectivityService = BinderServiceSpec(
        "connectivity",
        "android.net.IConnectivityManager",
        "android.net.IConnectivityManager",
    )
    internal val readOnlyMethodNames = setOf("getActiveNetworkForUid")

    /**
     * The same spec drives both the reflective manager call and the Binder invokeExact call, so
     * both paths pass arguments in the order (uid, false).
     */
    internal val activeNetworkMethod = HiddenMethodSpec(
        name = "getActiveNetworkForUid",
        parameterTypes = listOf(Int::class.javaPrimitiveType!!, Boolean::class.javaPrimitiveType!!),
        returnType = Network::class.java,
    )

    /**
     * Thresholds are checked from newest down, so 36 maps to V_AND_NEWER, 34 to S_TO_U and 30 to
     * O_TO_R.
     */
    internal fun familyForSdk(sdk: Int): ConnectivityBinderApiFamily = when {
        sdk >= 35 -> ConnectivityBinderApiFamily.V_AND_NEWER
        sdk >= 31 -> ConnectivityBinderApiFamily.S_TO_U
        else -> ConnectivityBinderApiFamily.O_TO_R
    }

    fun effectiveNetworkForUid(context: Context, uid: Int = Process.myUid()): HiddenCallResult<ConnectivityBinderSnapshot> {
        familyForSdk(Build.VERSION.SDK_INT)
        val manager = context.getSystemService(ConnectivityManager::class.java)
            ?: return HiddenCallResult.Unavailable("ConnectivityManager unavailable")

        val normalResult = HiddenAndroidApiBridge.invokeOnClass(
            target = manager,
            ownerClass = ConnectivityManager::class.java,
            spec = activeNetworkMethod,
            arguments = arrayOf(uid, false),
        )
        // A permission denial returns at once with no Binder attempt, while every other failure is
        // replaced by the Binder path's result.
        val rawResult = when (normalResult) {
            is HiddenCallResult.Success -> normalResult.asNullableNetwork("ConnectivityManager.getActiveNetworkForUid")
            is HiddenCallResult.PermissionDenied -> return normalResult
            is HiddenCallResult.Unavailable,
            is HiddenCallResult.Unsupported,
            is HiddenCallResult.Skipped,
            is HiddenCallResult.Failure,
            -> HiddenAndroidApiBridge.withBinderService(connectivityService) { session ->
                HiddenAndroidApiBridge.invokeExact(session, activeNetworkMethod, arrayOf(uid, false))
                    .asNullableNetwork("IConnectivityManager.getActiveNetworkForUid")
            }
        }
        return when (rawResult) {
            is HiddenCallResult.Success -> {
                val network = rawResult.value
                // The public ConnectivityManager calls are wrapped so an exception becomes a
                // classified HiddenCallResult instead of escaping the probe.
                runCatching {
                    val activeNetwork = manager.activeNetwork
                    // If the hidden call returned null, the handle, capabilities and link
                    // properties are all null, and differsFromPublicActiveNetwork is true only
                    // when the public active network is not null.
                    ConnectivityBinderSnapshot(
                        effectiveNetwork = network,
                        effectiveNetworkHandle = network?.networkHandle,
                        publicActiveNetworkHandle = activeNetwork?.networkHandle,
                        differsFromPublicActiveNetwork = network != activeNetwork,
                        capabilities = network?.let(manager::getNetworkCapabilities),
                        linkProperties = network?.let(manager::getLinkProperties),
                    )
                }.fold(
                    onSuccess = { HiddenCallResult.Success(it) },
                    onFailure = { HiddenAndroidApiBridge.classifyThrowable(it, "ConnectivityManager network details") },
                )
            }
            is HiddenCallResult.Unavailable -> rawResult
            is HiddenCallResult.PermissionDenied -> rawResult
            is HiddenCallResult.Unsupported -> rawResult
            is HiddenCallResult.Skipped -> rawResult
            is HiddenCallResult.Failure -> rawResult
        }
    }

    /**
     * Narrows an untyped result to Network?, turning any other value type into a Failure. The
     * unchecked cast on non-success variants changes only the generic type.
     */
    private fun HiddenCallResult<*>.asNullableNetwork(operation: String): HiddenCallResult<Network?> = when (this) {
        is HiddenCallResult.Success ->
            if (value == null || value is Network) {
                @Suppress("UNCHECKED_CAST")
                HiddenCallResult.Success(value as Network?)
            } else {
                // For example, a returned String yields a message ending in "returned
                // java.lang.String".
                HiddenCallResult.Failure("MALFORMED_RESPONSE: $operation returned ${value.javaClass.name}")
            }
        is HiddenCallResult.Unavailable,
        is HiddenCallResult.PermissionDenied,
        is HiddenCallResult.Unsupported,
        is HiddenCallResult.Skipped,
        is HiddenCallResult.Failure,
        -> @Suppress("UNCHECKED_CAST") (this as HiddenCallResult<Network?>)
    }
}
