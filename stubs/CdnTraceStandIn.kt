/*
 * Stand-in for the CDN trace pages (/cdn-cgi/trace) of the CDN pulling check's sites, not app code. Each host answers
 * in the trace format ("key=value" lines) with the caller's address and the edge's location. The caller here is a
 * loopback address, so it is answered with the public address, colo and country that cdn-trace.tsv beside this file
 * gives for the host; a run sets [rows] to make the sites see one address or several.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import stubs.StubNetwork.reply
import java.io.File
import java.util.concurrent.ConcurrentHashMap

object CdnTraceStandIn {
    /** Host to its (address, colo, loc); cdn-trace.tsv's rows until a run sets them. */
    val rows: MutableMap<String, List<String>> = ConcurrentHashMap(
        File("stubs/cdn-trace.tsv").readLines()
            .filter { it.isNotBlank() && !it.startsWith("#") }
            .map { it.split('\t') }
            .associate { it[0] to it.drop(1) },
    )

    fun start() = rows.keys.forEach { host -> StubNetwork.serve(host) { answer(host, it) } }

    private fun answer(host: String, exchange: HttpExchange) {
        if (exchange.requestURI.path != "/cdn-cgi/trace") return exchange.reply(404, "not found")
        val (address, colo, loc) = rows.getValue(host)
        val caller = exchange.remoteAddress.address
        val ip = if (caller.isLoopbackAddress) address else caller.hostAddress
        val trace = listOf(
            "h" to host,
            "ip" to ip,
            "ts" to "%.3f".format(System.currentTimeMillis() / 1000.0),
            "visit_scheme" to "https",
            "colo" to colo,
            "http" to exchange.protocol.lowercase(),
            "loc" to loc,
            "warp" to "off",
        )
        exchange.reply(200, trace.joinToString("") { (key, value) -> "$key=$value\n" }, "text/plain")
    }
}
