/*
 * Tests the call transport checks: STUN sweeps and leak detection through the runner's indirect
 * slot, proxied Telegram and UDP probes through Socks5StandIn, and the choice of reusable UDP
 * relays. IpEchoStandIn and StunStandIn are started before every test. One test changes
 * StunStandIn's DIRECT address, and restore puts it back afterwards because that map outlives a
 * single test.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.customcheck.CallTransportConfig
import com.wellelin.rknhardering.customcheck.IndirectSignsConfig
import com.wellelin.rknhardering.model.CallTransportNetworkPath
import com.wellelin.rknhardering.model.CallTransportProbeKind
import com.wellelin.rknhardering.model.CallTransportStatus
import com.wellelin.rknhardering.model.LocalProxyOwner
import com.wellelin.rknhardering.model.StunScope
import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.probe.LocalSocketListener
import com.wellelin.rknhardering.probe.MtProtoProber
import com.wellelin.rknhardering.probe.ProxyEndpoint
import com.wellelin.rknhardering.probe.ProxyType
import com.wellelin.rknhardering.probe.Socks5UdpAssociateClient.SessionInfo
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.IpEchoStandIn
import stubs.Socks5StandIn
import stubs.StunStandIn
import stubs.TelegramDcStandIn

@RunWith(RobolectricTestRunner::class)
class CallTransportCheckerTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun startStandIns() {
        IpEchoStandIn.start()
        StunStandIn.start()
    }

    @After
    fun restore() {
        StunStandIn.addresses["DIRECT"] = "95.24.0.10"
    }

    /** Through the runner's indirect slot, as the scan runs it; no proxy listens, so only the direct path is probed. */
    private fun indirectSigns() = runBlocking {
        // A default Dependencies() supplies the real indirect check, and
        // CallTransportConfig(checkMtproto = false) keeps MTProto probing out of it.
        VpnCheckRunner.Dependencies().indirectCheck(
            context,
            true,
            true,
            DnsResolverConfig(),
            IndirectSignsConfig(),
            CallTransportConfig(checkMtproto = false),
        )
    }

    @Test
    fun stunSweepMapsEachScopeAndAnAddressDifferingFromThePathsIsALeak() {
        val same = indirectSigns()
        // The sweep yields a GLOBAL group and then a RU group, with every probe mapped to
        // 95.24.0.10. With only the direct path there is a single leak entry: the active path, at
        // BASELINE.
        assertEquals(listOf(StunScope.GLOBAL, StunScope.RU), same.stunGroups.map { it.scope })
        assertTrue(same.stunGroups.toString(), same.stunGroups.all { group -> group.probes.all { it.mappedIpv4 == "95.24.0.10" } })
        val direct = same.callTransportLeaks.single()
        assertEquals(CallTransportNetworkPath.ACTIVE to CallTransportStatus.BASELINE, direct.networkPath to direct.status)

        // The STUN-mapped address now differs from the public address the IP echo reports. The
        // entry must therefore need review and carry both addresses, the mapped one first.
        StunStandIn.addresses["DIRECT"] = "185.170.10.20"
        val leak = indirectSigns().callTransportLeaks.single()
        assertEquals(CallTransportStatus.NEEDS_REVIEW, leak.status)
        assertEquals("185.170.10.20" to "95.24.0.10", leak.mappedIp to leak.observedPublicIp)
    }

    @Test
    fun udpAndTelegramGoThroughTheSocks5Proxy() {
        // dataCentres is shared state, so it is saved here and restored in finally even if an
        // assertion fails; use closes the proxy when its block ends.
        val dataCentres = MtProtoProber.dataCentres
        MtProtoProber.dataCentres = listOf(TelegramDcStandIn.address)
        try {
            Socks5StandIn().use { proxy ->
                val results = runBlocking {
                    CallTransportChecker.probeProxyAssistedTelegram(context, proxy.endpoint, DnsResolverConfig(), 5_000)
                }
                // Destructuring takes the first two results as the Telegram probe and the UDP
                // probe. The call must therefore return at least two results, in that order.
                val (telegram, udp) = results
                assertEquals(CallTransportProbeKind.PROXY_ASSISTED_TELEGRAM to CallTransportStatus.BASELINE, telegram.probeKind to telegram.status)
                assertEquals(TelegramDcStandIn.address.port, telegram.targetPort)
                assertEquals(CallTransportStatus.BASELINE, udp.status)
                // Through the proxy, the UDP probe's mapped address and public address are the
                // same, so it stays at BASELINE.
                assertEquals("185.170.10.20" to "185.170.10.20", udp.mappedIp to udp.observedPublicIp)
            }
        } finally {
            MtProtoProber.dataCentres = dataCentres
        }
        // A local port on which nothing is expected to answer must give an unreachable probe.
        val unreachable = runBlocking { MtProtoProber.probe("127.0.0.1", 9) }
        assertFalse(unreachable.reachable)
    }

    @Test
    fun relayReusePicksOnlyTheProxyOwnersLocalUdpListeners() {
        val proxy = ProxyEndpoint("127.0.0.1", 1080, ProxyType.SOCKS5)
        val listeners = listOf(
            LocalSocketListener("udp", "0.0.0.0", 6000, 10100),
            LocalSocketListener("udp", "127.0.0.1", 5000, 10100),
            LocalSocketListener("udp", "127.0.0.1", 7000, 10200),
            LocalSocketListener("tcp", "127.0.0.1", 8000, 10100),
            LocalSocketListener("udp", "127.0.0.1", 1080, 10100),
            LocalSocketListener("udp6", "192.168.1.5", 9000, 10100),
        )

        val relays = CallTransportChecker.findReusableProxyUdpRelays(proxy, LocalProxyOwner(10100, emptyList(), emptyList()), listeners)

        assertEquals(listOf(SessionInfo("127.0.0.1", 5000), SessionInfo("127.0.0.1", 6000)), relays)
    }
}
