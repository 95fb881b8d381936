/*
 * Stand-in for the per-network DNS lookup of Android's Network (getAllByName, which goes through libcore's
 * getAllByNameOnNet, absent from the JVM), not app code: a Robolectric shadow that resolves the name as the system
 * resolver does, keeping Robolectric's own Network shadow for the rest. robolectric.properties applies it to every test.
 */
package stubs

import android.net.Network
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNetwork
import java.net.InetAddress

@Implements(Network::class)
class NetworkStandIn : ShadowNetwork() {
    @Implementation
    fun getAllByName(host: String): Array<InetAddress> = InetAddress.getAllByName(host)
}
