package com.wellelin.rknhardering.network

import android.net.Network

/**
 * The network a lookup or connection is tied to: an Android Network object, or a device name for
 * SO_BINDTODEVICE when no Network object exists (a TUN interface without a VPN network).
 */
sealed class ResolverBinding {
    data class AndroidNetworkBinding(val network: Network) : ResolverBinding()

    data class OsDeviceBinding(val interfaceName: String) : ResolverBinding()
}
