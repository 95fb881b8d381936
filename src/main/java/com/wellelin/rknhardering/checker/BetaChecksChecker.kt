/*
 * Runs the beta network checks: optional hook-timing observations are gathered once, then an
 * attempt runs on the IO dispatcher and reports whether the network epoch stayed stable. If it was
 * not stable, the code pauses, checks for cancellation, and runs exactly one more attempt. The
 * returned result carries the change sets from every attempt, merged, plus the retry count. Epochs
 * are snapshots of the active network taken through ConnectivityManager, and changeReasons
 * compares two snapshots field by field to name what changed.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.SystemClock
import com.wellelin.rknhardering.model.BetaCheckResult
import com.wellelin.rknhardering.model.BetaObservation
import com.wellelin.rknhardering.model.NetworkEpoch
import com.wellelin.rknhardering.model.NetworkEpochChangeReason
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

object BetaChecksChecker : BetaChecksDependency {

    const val SOCKET_ORACLES_ROLLOUT_READY: Boolean = true

    /**
     * Pause before the second attempt, after the first one saw the network epoch change.
     */
    private const val NETWORK_STABILIZATION_DELAY_MS = 250L

    override suspend fun check(request: BetaChecksRequest): BetaCheckResult {
        // A disabled run returns before any hook-timing or network work is done.
        if (!request.settings.enabled) {
            return BetaCheckResult.disabled()
        }

        // Computed outside the retry block, so both attempts share the same observations and the
        // same timestamp.
        val hookTimingObservations = if (request.settings.hookTiming) {
            VpnHideHookTimingBetaChecker.check(
                context = request.context,
                observedAtElapsedMs = SystemClock.elapsedRealtime(),
                executionContext = request.executionContext,
            )
        } else {
            emptyList()
        }

        // Cancellation is checked both before and after the delay, so a cancel that arrives during
        // the pause stops the second attempt from starting.
        val retryResult = retryOnceOnNetworkEpochChange(
            beforeRetry = {
                request.executionContext.throwIfCancelled()
                delay(NETWORK_STABILIZATION_DELAY_MS)
                request.executionContext.throwIfCancelled()
            },
        ) {
            checkAttempt(
                request = request,
                hookTimingObservations = hookTimingObservations,
            ).let { attempt ->
                NetworkEpochAttempt(
                    value = attempt.result,
                    stable = attempt.epochStable,
                )
            }
        }

        // Change reasons from every attempt go into one set, so a reason reported twice appears
        // once; if the first attempt reports ROUTES_CHANGED and the second reports nothing,
        // ROUTES_CHANGED is still kept.
        return retryResult.value.copy(
            networkEpochChanges = retryResult.attempts
                .flatMap { it.value.networkEpochChanges }
                .toSet(),
            networkEpochRetryCount = retryResult.retryCount,
        )
    }

    internal suspend fun checkAttempt(
        request: BetaChecksRequest,
        hookTimingObservations: List<BetaObservation>,
    ): BetaCheckAttempt {
        // The attempt body lives in the closure object, and withContext suspends the caller until
        // that body finishes on the IO dispatcher.
        return withContext(
            Dispatchers.IO,
            BetaChecksCheckerCheckAttemptClosure2(request, hookTimingObservations),
        )
    }

    internal fun captureNetworkEpoch(
        context: Context,
        id: String = UUID.randomUUID().toString(),
    ): NetworkEpoch {
        // Each lookup tolerates null: with no service or no active network, the handle,
        // capabilities and link properties are null and the collections below are empty.
        val cm = context.getSystemService(ConnectivityManager::class.java)
        val network = cm?.activeNetwork
        val capabilities = network?.let(cm::getNetworkCapabilities)
        val linkProperties = network?.let(cm::getLinkProperties)
        // The id defaults to a fresh UUID on each call, and the start time is read now;
        // changeReasons ignores both. Private DNS fields need API 28 and nat64Prefix needs API 30,
        // otherwise they are null. vcnTransport, telephonyNetworkType and roaming are always null
        // here.
        return NetworkEpoch(
            id = id,
            startedAtElapsedMs = SystemClock.elapsedRealtime(),
            activeNetworkHandle = network?.networkHandle,
            networkHandles = network?.let { setOf(it.networkHandle) }.orEmpty(),
            activeTransports = capabilities.transportTypes(),
            activeInterface = linkProperties?.interfaceName,
            validated = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED),
            captivePortal = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL),
            vpnTransport = capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN),
            vcnTransport = null,
            privateDnsActive = linkProperties?.takeIf { Build.VERSION.SDK_INT >= Build.VERSION_CODES.P }?.isPrivateDnsActive,
            nat64Prefix = linkProperties?.takeIf { Build.VERSION.SDK_INT >= Build.VERSION_CODES.R }?.nat64Prefix?.toString(),
            telephonyNetworkType = null,
            roaming = null,
            // Android user id derived from the app uid
            currentUserId = android.os.Process.myUid() / 100_000,
            routes = linkProperties?.routes.orEmpty().map { it.toString() }.toSet(),
            linkAddresses = linkProperties?.linkAddresses.orEmpty().map { it.toString() }.toSet(),
            dnsServers = linkProperties?.dnsServers.orEmpty().map { it.hostAddress ?: it.toString() }.toSet(),
            domains = linkProperties?.domains,
            privateDnsServerName = linkProperties?.takeIf { Build.VERSION.SDK_INT >= Build.VERSION_CODES.P }?.privateDnsServerName,
            httpProxy = linkProperties?.httpProxy?.toString(),
        )
    }

    internal fun hasImsOrEmergencyNetwork(context: Context): Boolean {
        // With no ConnectivityManager, the answer is false.
        val cm = context.getSystemService(ConnectivityManager::class.java) ?: return false
        @Suppress("DEPRECATION")
        return cm.allNetworks.any { network ->
            val capabilities = cm.getNetworkCapabilities(network) ?: return@any false
            // Every network is checked, not just the active one, and either IMS or emergency IMS
            // capability is enough.
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_IMS) ||
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_EIMS)
        }
    }

    /**
     * Pairs one attempt's result with whether its network epoch held steady.
     */
    internal data class BetaCheckAttempt(
        val result: BetaCheckResult,
        val epochStable: Boolean,
    )

    /**
     * Makes at most two attempts. A stable first attempt returns a one-element list without
     * calling beforeRetry. Otherwise the second attempt is kept whatever its stability.
     */
    internal suspend fun <T> retryOnceOnNetworkEpochChange(
        beforeRetry: suspend () -> Unit = {},
        attempt: suspend () -> NetworkEpochAttempt<T>,
    ): NetworkEpochRetryResult<T> {
        val first = attempt()
        if (first.stable) {
            return NetworkEpochRetryResult(listOf(first))
        }

        beforeRetry()
        val second = attempt()
        return NetworkEpochRetryResult(listOf(first, second))
    }

    /**
     * close runs in finally on success or failure; if both block and close throw, the exception
     * from close is the one that propagates.
     */
    internal inline fun <R : AutoCloseable, T> withCloseableResource(resource: R, block: (R) -> T): T {
        try {
            return block(resource)
        } finally {
            resource.close()
        }
    }
}

/**
 * Same state means no change reasons, so the id, the start time and networkHandles do not count.
 */
internal fun NetworkEpoch.hasSameNetworkState(other: NetworkEpoch): Boolean {
    return changeReasons(other).isEmpty()
}

/**
 * Each differing field adds one reason. Private DNS activity and the private DNS server name share
 * PRIVATE_DNS_CHANGED, so that reason appears at most once. networkHandles, vcnTransport,
 * telephonyNetworkType and roaming are not compared.
 */
internal fun NetworkEpoch.changeReasons(other: NetworkEpoch): Set<NetworkEpochChangeReason> {
    val reasons = mutableSetOf<NetworkEpochChangeReason>()
    if (activeNetworkHandle != other.activeNetworkHandle) {
        reasons += NetworkEpochChangeReason.DEFAULT_NETWORK_CHANGED
    }
    if (activeTransports != other.activeTransports) {
        reasons += NetworkEpochChangeReason.TRANSPORTS_CHANGED
    }
    if (activeInterface != other.activeInterface) {
        reasons += NetworkEpochChangeReason.ACTIVE_INTERFACE_CHANGED
    }
    if (validated != other.validated) {
        reasons += NetworkEpochChangeReason.VALIDATION_CHANGED
    }
    if (captivePortal != other.captivePortal) {
        reasons += NetworkEpochChangeReason.CAPTIVE_PORTAL_CHANGED
    }
    if (vpnTransport != other.vpnTransport) {
        reasons += NetworkEpochChangeReason.VPN_TRANSPORT_CHANGED
    }
    if (privateDnsActive != other.privateDnsActive || privateDnsServerName != other.privateDnsServerName) {
        reasons += NetworkEpochChangeReason.PRIVATE_DNS_CHANGED
    }
    if (nat64Prefix != other.nat64Prefix) {
        reasons += NetworkEpochChangeReason.NAT64_CHANGED
    }
    if (routes != other.routes) {
        reasons += NetworkEpochChangeReason.ROUTES_CHANGED
    }
    if (linkAddresses != other.linkAddresses) {
        reasons += NetworkEpochChangeReason.LINK_ADDRESSES_CHANGED
    }
    if (dnsServers != other.dnsServers) {
        reasons += NetworkEpochChangeReason.DNS_SERVERS_CHANGED
    }
    if (domains != other.domains) {
        reasons += NetworkEpochChangeReason.DOMAINS_CHANGED
    }
    if (httpProxy != other.httpProxy) {
        reasons += NetworkEpochChangeReason.HTTP_PROXY_CHANGED
    }
    if (currentUserId != other.currentUserId) {
        reasons += NetworkEpochChangeReason.CURRENT_USER_CHANGED
    }
    return reasons
}

/**
 * Null capabilities yield an empty set. Only ids 0 to 10 are probed, so a transport id above 10 is
 * never reported.
 */
internal fun NetworkCapabilities?.transportTypes(): Set<Int> {
    val transports = mutableSetOf<Int>()
    this ?: return transports
    // Transport type ids 0 through 10
    for (transport in 0 until 11) {
        if (hasTransport(transport)) {
            transports += transport
        }
    }
    return transports
}
