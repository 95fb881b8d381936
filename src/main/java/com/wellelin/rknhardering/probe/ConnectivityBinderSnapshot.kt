/*
 * Bundles the effective network and its handle, the public active network handle, a flag for
 * whether they differ, and that network's capabilities and link properties.
 */
package com.wellelin.rknhardering.probe

import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities

data class ConnectivityBinderSnapshot(
    val effectiveNetwork: Network?,
    val effectiveNetworkHandle: Long?,
    val publicActiveNetworkHandle: Long?,
    val differsFromPublicActiveNetwork: Boolean,
    val capabilities: NetworkCapabilities?,
    val linkProperties: LinkProperties?,
)
