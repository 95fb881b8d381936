/*
 * Checks that PingExecutor.parse turns ping output into a PingResult of host, packets sent,
 * packets received, reply times and an optional error. It also checks that ping reports a missing
 * program as an error result rather than throwing.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.network.DnsResolverConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test

class PingExecutorTest {

    @Test
    fun outputWithLossWithNoRepliesAndWithoutASummaryIsParsed() {
        val lossy = """
            PING 192.0.2.1 (192.0.2.1) 56(84) bytes of data.
            64 bytes from 192.0.2.1: icmp_seq=1 ttl=57 time=31.4 ms
            64 bytes from 192.0.2.1: icmp_seq=3 ttl=57 time=35.0 ms

            --- 192.0.2.1 ping statistics ---
            4 packets transmitted, 2 received, 50% packet loss, time 3005ms
            rtt min/avg/max/mdev = 31.400/33.200/35.000/1.800 ms
        """.trimIndent()
        // The summary line gives 4 sent and 2 received, and the time= values 31.4 and 35.0 form
        // the RTT list. The rtt min/avg/max line adds nothing to the result.
        assertEquals(PingResult("192.0.2.1", 4, 2, listOf(31.4, 35.0)), PingExecutor.parse("192.0.2.1", lossy))

        val silent = "--- 192.0.2.1 ping statistics ---\n3 packets transmitted, 0 received, 100% packet loss, time 2041ms\n"
        // Only the statistics lines are present: 3 sent, 0 received, an empty RTT list and no
        // error.
        assertEquals(PingResult("192.0.2.1", 3, 0, emptyList()), PingExecutor.parse("192.0.2.1", silent))

        // Ping that sent nothing is an error with its own words, not a target that stayed silent.
        assertEquals(
            PingResult("192.0.2.1", 0, 0, emptyList(), "ping: connect: Network is unreachable"),
            PingExecutor.parse("192.0.2.1", "ping: connect: Network is unreachable\n"),
        )
    }

    @Test
    fun aMissingPingProgramIsAnErrorResult() {
        // program is a shared field, so finally restores "ping" for later tests.
        PingExecutor.program = "/nonexistent/ping"
        try {
            val result = PingExecutor.ping("127.0.0.1", 2, 1, DnsResolverConfig())
            assertEquals("127.0.0.1", result.host)
            assertEquals(0, result.packetsReceived)
            // The failure to start the program comes back as a result with no replies and a
            // non-null error, keeping the host it was given.
            assertNotNull(result.error)
        } finally {
            PingExecutor.program = "ping"
        }
    }
}
