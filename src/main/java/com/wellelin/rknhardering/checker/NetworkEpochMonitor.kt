/*
 * Feeds Android default-network callbacks into a tracker seeded with an initial epoch. The
 * ConnectivityManager callback forwards availability, loss, capability and link-property events,
 * each keyed by the network's handle. Registration happens during construction, and if it fails or
 * no manager exists the tracker is told monitoring is unavailable. Callers await a baseline, then
 * call stop or close, which unregisters once and returns the tracker's snapshot.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.LinkProperties
import android.os.Build
import com.wellelin.rknhardering.model.NetworkEpoch

internal class NetworkEpochMonitor(
    context: Context,
    initial: NetworkEpoch
) : AutoCloseable {

    private val connectivity = context.getSystemService(ConnectivityManager::class.java)
    private val tracker = DefaultNetworkEpochTracker(initial)
    private var stopped = false

    /**
     * Must be declared before registered, because property initializers run in declaration order
     * and registration needs this object to exist.
     */
    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            tracker.onAvailable(network.networkHandle)
        }

        override fun onLost(network: Network) {
            tracker.onLost(network.networkHandle)
        }

        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
            tracker.onCapabilities(
                network.networkHandle,
                capabilities.transportTypes(),
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED),
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL),
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
            )
        }

        override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
            // The lambda gets the tracker's baseline and returns a copy; values the running API
            // level cannot report are set to null rather than kept from the baseline.
            tracker.onLinkProperties(network.networkHandle) { baseline ->
                baseline.copy(
                    activeInterface = linkProperties.interfaceName,
                    privateDnsActive = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        linkProperties.isPrivateDnsActive
                    } else {
                        null
                    },
                    nat64Prefix = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        linkProperties.nat64Prefix?.toString()
                    } else {
                        null
                    },
                    routes = linkProperties.routes.map { it.toString() }.toSet(),
                    linkAddresses = linkProperties.linkAddresses.map { it.toString() }.toSet(),
                    dnsServers = linkProperties.dnsServers.map { it.hostAddress ?: it.toString() }.toSet(),
                    domains = linkProperties.domains,
                    privateDnsServerName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        linkProperties.privateDnsServerName
                    } else {
                        null
                    },
                    httpProxy = linkProperties.httpProxy?.toString()
                )
            }
        }
    }

    /**
     * A null manager or any exception thrown by registration yields false instead of failing
     * construction.
     */
    private val registered = connectivity?.let { manager ->
        runCatching {
            manager.registerDefaultNetworkCallback(callback)
        }.isSuccess
    } ?: false

    init {
        if (!registered) {
            tracker.monitorUnavailable()
        }
    }

    suspend fun awaitBaseline(): NetworkEpoch = tracker.awaitBaseline()

    /**
     * Synchronized with the stopped flag so unregistering happens at most once even when stop and
     * close are both called; stopAndSnapshot still runs on every call.
     */
    @Synchronized
    fun stop(): NetworkEpochTrackerSnapshot {
        if (!stopped) {
            if (registered) {
                runCatching {
                    // Unregister errors are swallowed, and stopped is set regardless.
                    connectivity?.unregisterNetworkCallback(callback)
                }
            }
            stopped = true
        }
        return tracker.stopAndSnapshot()
    }

    override fun close() {
        // Lets use blocks stop monitoring; the snapshot is discarded here.
        stop()
    }
}
