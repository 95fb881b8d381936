/*
 * Checks two indirect VPN signs: a VPN transport on the active network, and loopback TCP listeners
 * counted against a configured threshold. check calls VpnCheckRunnerDependenciesClosure10 directly
 * with two true flags, default DNS and call transport configs, and the given IndirectSignsConfig.
 * Expected texts come from the app's string resources, so the assertions follow its wording.
 */
package com.wellelin.rknhardering.checker

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.wellelin.rknhardering.R
import com.wellelin.rknhardering.customcheck.CallTransportConfig
import com.wellelin.rknhardering.customcheck.IndirectSignsConfig
import com.wellelin.rknhardering.network.DnsResolverConfig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class IndirectSignsCheckerTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun check(config: IndirectSignsConfig = IndirectSignsConfig()) = runBlocking {
        VpnCheckRunnerDependenciesClosure10()(context, true, true, DnsResolverConfig(), config, CallTransportConfig())
    }

    private fun texts(config: IndirectSignsConfig = IndirectSignsConfig()) = check(config).findings.map { it.description }

    @Test
    fun aVpnNetworkAndALocalProxyListenerAreFound() {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        // Capabilities that carry the VPN transport and lack NOT_VPN are attached to the active
        // network, which produces the not-VPN capability finding.
        val vpn = ShadowNetworkCapabilities.newInstance().apply {
            shadowOf(this).addTransportType(NetworkCapabilities.TRANSPORT_VPN)
            shadowOf(this).removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
        }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, vpn)
        ServerSocket(10808, 1, InetAddress.getByName("127.0.0.1")).use {
            val result = check()
            assertTrue(result.detected)
            val texts = result.findings.map { it.description }
            assertTrue(texts.toString(), context.getString(R.string.checker_indirect_capability_not_vpn) in texts)
            assertTrue(texts.toString(), context.getString(R.string.checker_indirect_local_listener, 10808) in texts)
        }
    }

    @Test
    fun manyLocalListenersAreCountedAgainstTheThresholdAndSwitchedOffChecksStayOut() {
        // Port 0 lets the system pick free ports, so the three listeners open without clashing
        // with each other or with a fixed port.
        val sockets = (1..3).map { ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")) }
        try {
            // The resource is formatted with a count of 0 and cut just after that 0. What remains
            // is the text following the count, so the match holds whatever count the checker
            // finds.
            val many = context.getString(R.string.checker_indirect_many_localhost_listeners, 0).substringAfter("0")
            // Three listeners exceed a threshold of 2, so the many-listeners finding appears. With
            // localListeners off it is absent even though the sockets are still open.
            assertTrue(texts(IndirectSignsConfig(listenerPortThreshold = 2)).any { it.endsWith(many) })
            assertFalse(texts(IndirectSignsConfig(listenerPortThreshold = 2, localListeners = false)).any { it.endsWith(many) })
        } finally {
            // The sockets are closed in finally so the ports are released even when an assertion
            // fails.
            sockets.forEach { it.close() }
        }
    }
}
