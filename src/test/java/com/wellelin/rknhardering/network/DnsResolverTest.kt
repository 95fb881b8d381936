/*
 * Checks that DnsResolver, built from saved settings, queries the DNS servers the user set.
 * DnsServerStandIn serves a small zone on a loopback UDP port. The test writes DIRECT mode and
 * that server's address into the app preferences, loads CheckSettings from them, then resolves one
 * name the zone holds and one it does not.
 */
package com.wellelin.rknhardering.network

import com.wellelin.rknhardering.AppUiSettings
import com.wellelin.rknhardering.checker.CheckSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.DnsServerStandIn
import java.net.InetAddress
import java.net.UnknownHostException

@RunWith(RobolectricTestRunner::class)
class DnsResolverTest {

    @Test
    fun answersFromTheConfiguredServers() {
        val zone = mapOf(
            "checks.example" to listOf(
                InetAddress.getByName("198.51.100.7"),
                InetAddress.getByName("2001:db8::7"),
            ),
        )
        DnsServerStandIn(zone).use { server ->
            val context = RuntimeEnvironment.getApplication()
            // commit writes the values synchronously, so they are stored before CheckSettings.load
            // reads them.
            AppUiSettings.prefs(context).edit()
                .putString("pref_dns_mode", "DIRECT")
                .putString("pref_dns_servers", server.address)
                .commit()
            val resolver = DnsResolver(CheckSettings.load(context).resolverConfig)

            // Both address families come back in zone order. hostAddress gives IPv6 in full,
            // uncompressed form, which the expected string matches.
            assertEquals(
                listOf("198.51.100.7", "2001:db8:0:0:0:0:0:7"),
                resolver.lookup("checks.example").map { it.hostAddress },
            )
            // The server answers NXDOMAIN for names outside the zone, which the resolver reports
            // as UnknownHostException.
            assertThrows(UnknownHostException::class.java) { resolver.lookup("missing.example") }
        }
    }
}
