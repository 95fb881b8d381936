/*
 * Stand-in for the public IP-echo services (the IP comparison check's Russian and foreign ones, the call-transport
 * check's ifconfig.me), not app code. Each host answers with the caller's address in that service's own format. The
 * caller here is a loopback address, so it is answered with the public address that ip-echo.tsv beside this file
 * gives for the host's side (RU or NON_RU); a run sets [addresses] to make the sides agree or differ. A caller from
 * StubNetwork's own address is the SOCKS5 stand-in relaying the app's request (the proxy path), answered with the
 * PROXY row. The hosts file maps every name to an IPv4 loopback address, so the names have no IPv6 record here, as on
 * a network without IPv6.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import org.json.JSONObject
import stubs.StubNetwork.reply
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

object IpEchoStandIn {
    /** How a service writes the address: bare text, a JSON string, or bare text unless format=json asks for {"ip": …}. */
    enum class Format { PLAIN, JSON_STRING, JSON_ON_REQUEST }

    /** Host to its side and format; other checks that ask IP-echo services add their hosts here. */
    val hosts: Map<String, Pair<String, Format>> = mapOf(
        "ipv4-internet.yandex.net" to ("RU" to Format.JSON_STRING),
        "ipv6-internet.yandex.net" to ("RU" to Format.JSON_STRING),
        "api.ipify.org" to ("NON_RU" to Format.JSON_ON_REQUEST),
        "api6.ipify.org" to ("NON_RU" to Format.JSON_ON_REQUEST),
        "ipv4.icanhazip.com" to ("NON_RU" to Format.PLAIN),
        "ifconfig.me" to ("NON_RU" to Format.PLAIN),
    )

    /** Side to the public address a loopback caller is answered with; ip-echo.tsv's rows until a run sets them. */
    val addresses: MutableMap<String, String> = ConcurrentHashMap(
        File("stubs/ip-echo.tsv").readLines()
            .filter { it.isNotBlank() && !it.startsWith("#") }
            .map { it.split('\t') }
            .associate { it[0] to it[1] },
    )

    /** Requests answered so far, by every host. */
    val requests = AtomicInteger()

    fun start() = hosts.keys.forEach { host -> StubNetwork.serve(host) { answer(host, it) } }

    private fun answer(host: String, exchange: HttpExchange) {
        requests.incrementAndGet()
        val (side, format) = hosts.getValue(host)
        val caller = exchange.remoteAddress.address
        val ip = when {
            caller == StubNetwork.address -> addresses.getValue("PROXY")
            caller.isLoopbackAddress -> addresses.getValue(side)
            else -> caller.hostAddress
        }
        when {
            format == Format.JSON_STRING -> exchange.reply(200, JSONObject.quote(ip))
            format == Format.JSON_ON_REQUEST && "format=json" in exchange.requestURI.query.orEmpty() ->
                exchange.reply(200, JSONObject(mapOf("ip" to ip)).toString())
            else -> exchange.reply(200, "$ip\n", "text/plain")
        }
    }
}
