package com.wellelin.rknhardering.probe

import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.network.DnsResolverMode
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowNetwork
import stubs.DnsServerStandIn
import stubs.IpEchoStandIn
import stubs.StubNetwork
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class UnderlyingNetworkProberTest {
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun clearOverride() {
        UnderlyingNetworkProber.dependenciesOverride = null
    }

    @Test
    fun underlyingPathThatAnswersIsShadowingWithItsOwnAddressOrTheVpnsOne() {
        val vpn = UnderlyingNetworkProber.NetworkSnapshot(ShadowNetwork.newInstance(17), true, true, "tun0")
        val wifi = UnderlyingNetworkProber.NetworkSnapshot(ShadowNetwork.newInstance(1), true, false, "wlan0")
        fun probeWith(underlying: PublicIpNetworkComparison): UnderlyingNetworkProber.ProbeResult {
            UnderlyingNetworkProber.dependenciesOverride = UnderlyingNetworkProber.Dependencies(
                initNativeCurl = {},
                environmentProvider = { UnderlyingNetworkProber.ProbeEnvironment(vpn.network, listOf(vpn, wifi)) },
                comparisonFetcher = { snapshot, _, _, _, _ ->
                    if (snapshot == vpn) PublicIpNetworkComparison("185.170.10.20", null, false) else underlying
                },
            )
            return runBlocking { UnderlyingNetworkProber.probe(context, DnsResolverConfig()) }
        }
        // The Wi-Fi path answers with the VPN's own address. Shadowing is still expected, the VPN
        // is the active network, and the RU target's selected and raw addresses are equal.
        val same = probeWith(PublicIpNetworkComparison("185.170.10.20", null, false))
        assertTrue(same.available && same.tunShadowingDetected && same.android21VpnIsActiveNetwork == true)
        assertEquals(same.ruTarget!!.selectedIp, same.ruTarget!!.ip)

        val split = probeWith(PublicIpNetworkComparison("95.24.0.10", null, true))
        assertTrue(split.tunShadowingDetected && split.netdSuspected)
        assertEquals("185.170.10.20" to "95.24.0.10", split.nonRuTarget!!.selectedIp to split.nonRuTarget!!.ip)
        assertEquals(wifi.network, split.directNetwork)

        // No address, with the error "timeout". The error must surface as timeoutError, with no
        // shadowing, no direct network and no diagnostics.
        val failed = probeWith(PublicIpNetworkComparison(null, "timeout", false))
        assertFalse(failed.tunShadowingDetected)
        assertEquals("timeout", failed.timeoutError)
        assertNull(failed.directNetwork)
        assertNull(failed.diagnostics)
    }

    @Test
    fun tunWithoutVpnNetworkIsProbedByDeviceThroughNativeCurl() {
        IpEchoStandIn.start()
        UnderlyingNetworkProber.dependenciesOverride = UnderlyingNetworkProber.Dependencies(
            environmentProvider = { UnderlyingNetworkProber.ProbeEnvironment(null, emptyList()) },
        )
        // The user's DNS server: the system resolver would be swapped for the fallback DoH on this path.
        val hosts = (UnderlyingNetworkProber.RU_PROBE_TARGET.urls + UnderlyingNetworkProber.NON_RU_PROBE_TARGET.urls).map { URI(it).host }
        val result = DnsServerStandIn(hosts.associateWith { listOf(StubNetwork.address) }).use { dns ->
            val config = DnsResolverConfig(DnsResolverMode.DIRECT, servers = listOf(dns.address))
            // Of the two device names, lo exists on the host and no-such-device0 does not.
            runBlocking { UnderlyingNetworkProber.probe(context, config, true, TunProbeModeOverride.AUTO, true, "lo", "no-such-device0") }
        }
        // result.error is the assertion message, so a failure shows why the probe reported itself
        // unavailable.
        assertTrue(result.error, result.available)
        // The expected addresses are read from IpEchoStandIn.addresses. They follow ip-echo.tsv
        // unless a run changes that map.
        assertEquals(IpEchoStandIn.addresses["NON_RU"], result.nonRuTarget!!.selectedIp)
        assertEquals(IpEchoStandIn.addresses["RU"], result.diagnostics!!.vpnComparison!!.curlCompatible!!.ip)
        // The physical device does not exist: no direct path, and its failure is the direct error.
        assertFalse(result.tunShadowingDetected)
        // The missing device's failure must leave a non-empty timeoutError.
        assertTrue(result.timeoutError!!.isNotEmpty())
    }
}
