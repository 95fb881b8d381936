/*
 * Exercises DirectSignsChecker through a full VpnCheckRunner scan and by direct calls. It checks
 * the findings written for a VPN network, for no VPN, for a tun interface that is up outside the
 * VPN, and for HTTP proxies. Those proxies are set either in JVM system properties or in the
 * active network's link properties. The proxy system properties belong to the whole process, so
 * clearProxy removes them after each test to keep later tests from seeing a proxy.
 */
package com.wellelin.rknhardering.checker

import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.ProxyInfo
import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.customcheck.DirectSignsConfig
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.VpnNetworkStandIn

@RunWith(RobolectricTestRunner::class)
class DirectSignsCheckerTest {
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun clearProxy() {
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
    }

    @Test
    fun scanReadsTheActiveVpnNetwork() {
        VpnNetworkStandIn.setUp(context)
        // Network requests are off, so the scan reports only on the local state that
        // VpnNetworkStandIn set up.
        val settings = CheckSettings(networkRequestsEnabled = false)
        val result = runBlocking { VpnCheckRunner.run(context, settings, ScanExecutionContext()) {} }.directSigns
        val texts = result.findings.map { it.description }
        // The finding texts serve as the failure message, so a missing text shows what was found
        // instead.
        assertTrue(texts.toString(), result.detected && "The active network has the VPN transport" in texts)
        assertTrue(texts.toString(), "VPN service on tun0 (type 1)" in texts)
    }

    @Test
    fun noVpnIsCleanUnlessATunIsUpAndAProxyIsFoundWhereverItIsSet() {
        // Robolectric's default active network has no VPN transport, no tun and no proxy. The
        // result is therefore neither detected nor for review, and the first finding names the
        // missing transport.
        val clean = check()
        assertFalse(clean.findings.toString(), clean.detected || clean.needsReview)
        assertEquals("The active network has no VPN transport", clean.findings.first().description)
        // A tun that is up while this app's network is no VPN: the app is left out of the VPN.
        val outside = check(tunInterfacePresent = true)
        assertTrue(outside.needsReview && !outside.detected)

        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", "10809")
        val manager = context.getSystemService(ConnectivityManager::class.java)
        val network = manager.activeNetwork!!
        // The active network gets interface wlan0 and a direct proxy to proxy.lan on port 0, which
        // the checker reports as an invalid proxy of wlan0.
        shadowOf(manager).setLinkProperties(network, LinkProperties().apply {
            interfaceName = "wlan0"
            httpProxy = ProxyInfo.buildDirectProxy("proxy.lan", 0)
        })
        // One check reports both proxies: the system-property proxy with its port hint and the
        // invalid link proxy.
        val texts = check().findings.map { it.description }
        assertTrue(texts.toString(), "HTTP proxy set: 127.0.0.1:10809 (port 10809 is a proxy client's usual port)" in texts)
        assertTrue(texts.toString(), "The proxy of wlan0 is invalid" in texts)
    }

    /**
     * Passes null and a default DirectSignsConfig, so only the tun flag varies between calls.
     */
    private fun check(tunInterfacePresent: Boolean = false) =
        runBlocking { DirectSignsChecker.check(context, null, tunInterfacePresent, DirectSignsConfig()) }
}
