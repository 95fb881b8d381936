/*
 * Stand-in for a phone with a VPN up, not app code: through Robolectric's shadows, ConnectivityManager lists a VPN
 * network (tun0, the active one) over the Wi-Fi network it runs on (wlan0), both with internet, and the VPN network
 * carries the transport info a VpnService gives it.
 */
package stubs

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.VpnManager
import android.net.VpnTransportInfo
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

object VpnNetworkStandIn {
    /** The VPN network and the Wi-Fi network under it. */
    fun setUp(context: Context): Pair<Network, Network> {
        val manager = shadowOf(context.getSystemService(ConnectivityManager::class.java))
        val wifi = network(manager, ConnectivityManager.TYPE_WIFI, "wlan0", NetworkCapabilities.TRANSPORT_WIFI)
        val vpn = network(manager, ConnectivityManager.TYPE_VPN, "tun0", NetworkCapabilities.TRANSPORT_VPN)
        manager.setActiveNetworkInfo(context.getSystemService(ConnectivityManager::class.java).getNetworkInfo(vpn))
        return vpn to wifi
    }

    private fun network(manager: org.robolectric.shadows.ShadowConnectivityManager, type: Int, name: String, transport: Int): Network {
        val network = ShadowNetwork.newInstance(type)
        val info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED)
        manager.addNetwork(network, info)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(transport)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        if (transport == NetworkCapabilities.TRANSPORT_VPN) {
            capabilities.setTransportInfo(VpnTransportInfo(VpnManager.TYPE_VPN_SERVICE, null, false, false))
        } else {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
        }
        manager.setNetworkCapabilities(network, capabilities)
        manager.setLinkProperties(network, LinkProperties().apply { interfaceName = name })
        return network
    }
}
