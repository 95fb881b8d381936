package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.network.DnsResolver
import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.rethrowIfCancellation
import java.io.Closeable
import java.io.IOException
import java.net.Inet4Address
import java.util.concurrent.TimeUnit

/**
 * Pings through the system's ping program, since an app may not open raw ICMP sockets but the
 * program may. The name is resolved by the app's resolver first, so the scan's DNS setting decides
 * which address is pinged, and the program gets an address and resolves nothing itself.
 */
object PingExecutor {
    /** Android's ping and Debian's iputils-ping share their options and output. */
    internal var program = "ping"

    private val REPLY = Regex("""time=([\d.]+) ms""")
    private val SUMMARY = Regex("""(\d+) packets transmitted, (\d+) (?:packets )?received""")

    fun ping(host: String, count: Int, timeoutSec: Int, resolverConfig: DnsResolverConfig): PingResult {
        val address = try {
            // Android's ping speaks IPv4 only (ping6 is another program), so an IPv4 address goes first.
            DnsResolver(resolverConfig).lookup(host).sortedBy { it !is Inet4Address }.first().hostAddress
        } catch (e: Exception) {
            e.rethrowIfCancellation()
            return PingResult(null, 0, 0, emptyList(), e.message ?: e.javaClass.simpleName)
        }
        val process = try {
            ProcessBuilder(program, "-n", "-c", "$count", "-W", "$timeoutSec", address).redirectErrorStream(true).start()
        } catch (e: IOException) {
            return PingResult(address, 0, 0, emptyList(), e.message ?: "$program did not start")
        }
        // A stopped scan kills the program; so does a run far past what count and timeout allow.
        val signal = ScanExecutionContext.currentOrDefault().cancellationSignal
        val registration = signal.register(Closeable { process.destroy() })
        try {
            if (!process.waitFor(count + timeoutSec + 5L, TimeUnit.SECONDS)) process.destroy()
            val output = process.inputStream.bufferedReader().readText()
            ScanExecutionContext.currentOrDefault().throwIfCancelled()
            return parse(address, output)
        } finally {
            registration.dispose()
        }
    }

    /**
     * The reply times and the summary's counts. Output without a summary means ping failed before
     * it sent anything (no route, no permission); its last line says why.
     */
    internal fun parse(address: String, output: String): PingResult {
        val summary = SUMMARY.find(output)
            ?: return PingResult(address, 0, 0, emptyList(), output.lines().lastOrNull(String::isNotBlank) ?: "no output")
        return PingResult(
            host = address,
            packetsSent = summary.groupValues[1].toInt(),
            packetsReceived = summary.groupValues[2].toInt(),
            rttSamples = REPLY.findAll(output).map { it.groupValues[1].toDouble() }.toList(),
        )
    }
}
