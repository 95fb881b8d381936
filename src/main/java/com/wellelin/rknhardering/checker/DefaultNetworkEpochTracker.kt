/*
 * Tracks the default network's identity and properties, first settling a baseline epoch and then
 * recording why the network drifted from it. With an initial handle, a bootstrap phase waits for
 * the first capabilities and link-property callbacks for that handle before publishing the
 * baseline through a deferred. A timeout, an unavailable monitor, a lost network or
 * stopAndSnapshot can also end bootstrap. Later callbacks diff each update against the previous
 * epoch and collect reasons. Every mutator locks on the instance, as does the changeReasons
 * getter.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.model.NetworkEpoch
import com.wellelin.rknhardering.model.NetworkEpochChangeReason
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull

internal class DefaultNetworkEpochTracker(
    initial: NetworkEpoch,
) {
    /**
     * Holds the epoch being assembled during bootstrap and, afterwards, the latest epoch that each
     * callback diffs against; stopAndSnapshot returns it as the baseline.
     */
    private val baselineRef = AtomicReference(initial)
    /**
     * A linked set keeps reasons in first-recorded order and drops repeats of the same reason.
     */
    private val reasons = linkedSetOf<NetworkEpochChangeReason>()
    /**
     * Completed only from init or finishBootstrapLocked, which returns early once monitoring is
     * true, so the baseline is published once.
     */
    private val baselineReady = CompletableDeferred<NetworkEpoch>()
    private var trackedHandle: Long? = initial.activeNetworkHandle
    private var awaitingInitialAvailable: Boolean = initial.activeNetworkHandle != null
    private var awaitingInitialCapabilities: Boolean = initial.activeNetworkHandle != null
    private var awaitingInitialLinkProperties: Boolean = initial.activeNetworkHandle != null
    /**
     * False means bootstrap is still running; with no initial handle there is nothing to wait for,
     * so monitoring starts at once.
     */
    private var monitoring: Boolean = initial.activeNetworkHandle == null
    private var closed: Boolean = false

    init {
        if (monitoring) {
            baselineReady.complete(initial)
        }
    }

    val changeReasons: Set<NetworkEpochChangeReason>
        get() = synchronized(this) { reasons.toSet() }

    suspend fun awaitBaseline(): NetworkEpoch {
        // If bootstrap has not finished within 750 ms, the timeout path forces it to end and
        // returns whatever the baseline holds, which may be only partly filled.
        return withTimeoutOrNull(750L) { baselineReady.await() } ?: bootstrapTimedOut()
    }

    @Synchronized
    fun monitorUnavailable() {
        reasons += NetworkEpochChangeReason.CALLBACK_MONITOR_UNAVAILABLE
        finishBootstrapLocked()
    }

    @Synchronized
    internal fun bootstrapTimedOut(): NetworkEpoch {
        reasons += NetworkEpochChangeReason.CALLBACK_BOOTSTRAP_TIMEOUT
        finishBootstrapLocked()
        return baselineRef.get()
    }

    @Synchronized
    fun stopAndSnapshot(): NetworkEpochTrackerSnapshot {
        // Set before finishing bootstrap so that every callback arriving after the snapshot is
        // ignored.
        closed = true
        finishBootstrapLocked()
        return NetworkEpochTrackerSnapshot(
            baseline = baselineRef.get(),
            changeReasons = reasons.toSet(),
        )
    }

    @Synchronized
    fun onAvailable(handle: Long) {
        if (closed) return
        // During bootstrap a different handle replaces the tracked network and re-arms both waits;
        // no reason is recorded because no baseline exists yet. For example, initial handle 5 then
        // onAvailable(7) gives handles {7}, and later callbacks for 5 are dropped.
        if (!monitoring) {
            awaitingInitialAvailable = false
            if (trackedHandle == null || handle != trackedHandle) {
                trackedHandle = handle
                awaitingInitialCapabilities = true
                awaitingInitialLinkProperties = true
                val baseline = baselineRef.get()
                baselineRef.set(
                    baseline.copy(
                        activeNetworkHandle = handle,
                        networkHandles = setOf(handle),
                    ),
                )
            }
            return
        }

        if (awaitingInitialAvailable && handle == trackedHandle) {
            awaitingInitialAvailable = false
            return
        }
        // The first capabilities and link properties of the new network clear the re-armed flags
        // without diffing, so only DEFAULT_NETWORK_CHANGED is recorded for the switch.
        if (trackedHandle == null || handle != trackedHandle) {
            reasons += NetworkEpochChangeReason.DEFAULT_NETWORK_CHANGED
            trackedHandle = handle
            awaitingInitialCapabilities = true
            awaitingInitialLinkProperties = true
        }
    }

    @Synchronized
    fun onLost(handle: Long) {
        if (closed || handle != trackedHandle) return
        if (!monitoring) {
            // Losing the network during bootstrap leaves an empty baseline and ends bootstrap.
            trackedHandle = null
            val baseline = baselineRef.get()
            baselineRef.set(
                baseline.copy(
                    activeNetworkHandle = null,
                    networkHandles = emptySet(),
                    activeTransports = emptySet(),
                    activeInterface = null,
                    validated = null,
                    captivePortal = null,
                    vpnTransport = null,
                    dnsServers = emptySet(),
                    linkAddresses = emptySet(),
                    routes = emptySet(),
                ),
            )
            finishBootstrapLocked()
        } else {
            // The tracked handle is kept, so recording the reason is the only effect.
            reasons += NetworkEpochChangeReason.DEFAULT_NETWORK_LOST
        }
    }

    @Synchronized
    fun onCapabilities(
        handle: Long,
        transports: Set<Int>,
        validated: Boolean,
        captivePortal: Boolean,
        vpnTransport: Boolean,
    ) {
        if (closed || handle != trackedHandle) return
        val before = baselineRef.get()
        val after = before.copy(
            activeNetworkHandle = handle,
            networkHandles = setOf(handle),
            activeTransports = transports,
            validated = validated,
            captivePortal = captivePortal,
            vpnTransport = vpnTransport,
        )
        baselineRef.set(after)
        // The first update for a handle fills the baseline; only later ones produce diffed
        // reasons.
        if (awaitingInitialCapabilities) {
            awaitingInitialCapabilities = false
            completeBootstrapIfReady()
        } else {
            reasons += before.changeReasons(after)
        }
    }

    @Synchronized
    fun onLinkProperties(
        handle: Long,
        update: (NetworkEpoch) -> NetworkEpoch,
    ) {
        if (closed || handle != trackedHandle) return
        val before = baselineRef.get()
        // The update lambda runs while the lock is held and must return the whole new epoch built
        // from the current one.
        val after = update(before)
        baselineRef.set(after)
        if (awaitingInitialLinkProperties) {
            awaitingInitialLinkProperties = false
            completeBootstrapIfReady()
        } else {
            reasons += before.changeReasons(after)
        }
    }

    private fun completeBootstrapIfReady() {
        if (!awaitingInitialCapabilities && !awaitingInitialLinkProperties) {
            finishBootstrapLocked()
        }
    }

    /**
     * Callers already hold the monitor; every exit from bootstrap passes through here.
     */
    private fun finishBootstrapLocked() {
        if (monitoring) return
        monitoring = true
        awaitingInitialAvailable = false
        awaitingInitialCapabilities = false
        awaitingInitialLinkProperties = false
        baselineReady.complete(baselineRef.get())
    }
}
