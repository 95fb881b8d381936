/*
 * Stand-in for the five public GeoIP services the GeoIP check asks (api.ipapi.is, iplocate.io, api.ipquery.io,
 * iplookup.it, ipbot.com), not app code. Each host answers in that service's JSON shape from the table in
 * geoip.tsv beside this file, for the address in the request or, for a "my IP" request, the caller's address.
 * The caller here is a loopback address, which no table row holds: such requests get callerAddress's row.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import org.json.JSONObject
import stubs.StubNetwork.reply
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

object GeoIpStandIn {
    val hosts = listOf("api.ipapi.is", "iplocate.io", "api.ipquery.io", "iplookup.it", "ipbot.com")

    /** Address to row: address, country, country code, ISP, organisation, ASN, hosting, proxy. */
    private val table: Map<String, List<String>> = File("stubs/geoip.tsv").readLines()
        .filter { it.isNotBlank() && !it.startsWith("#") }
        .map { it.split('\t') }
        .associateBy { it[0] }

    /** The public address "my IP" requests from this machine are answered for. */
    @Volatile
    var callerAddress: String = table.keys.first()

    /** When set, every host answers 503, as a service that is down does. */
    @Volatile
    var unavailable = false

    /** Requests answered so far, by every host. */
    val requests = AtomicInteger()

    fun start() = hosts.forEach { host -> StubNetwork.serve(host) { answer(host, it) } }

    private fun answer(host: String, exchange: HttpExchange) {
        requests.incrementAndGet()
        if (unavailable) return exchange.reply(503, "")
        val uri = exchange.requestURI
        val params = uri.query.orEmpty().split('&').associate { it.substringBefore('=') to it.substringAfter('=') }
        val asked = when (host) {
            "api.ipapi.is" -> params["q"].orEmpty()
            "iplocate.io" -> uri.path.removePrefix("/api/lookup").trim('/')
            "api.ipquery.io" -> uri.path.trim('/')
            else -> uri.path.removePrefix("/json").trim('/')
        }
        val address = asked.ifEmpty { exchange.remoteAddress.address.hostAddress.takeIf { it in table } ?: callerAddress }
        val row = table[address] ?: return exchange.reply(404, JSONObject(mapOf("error" to "$address not found")).toString())
        val (ip, country, code, isp, org) = row
        val asn = row[5]
        val hosting = row[6].toBoolean()
        val proxy = row[7].toBoolean()
        val body: Map<String, Any> = when (host) {
            "api.ipapi.is" -> mapOf(
                "ip" to ip, "is_datacenter" to hosting, "is_proxy" to proxy, "is_vpn" to proxy, "is_tor" to false,
                "company" to mapOf("name" to org, "type" to if (hosting) "hosting" else "isp"),
                "asn" to mapOf("asn" to asn.removePrefix("AS").toInt(), "org" to isp),
                "location" to mapOf("country" to country, "country_code" to code),
            )
            "iplocate.io" -> mapOf(
                "ip" to ip, "country" to country, "country_code" to code,
                "asn" to mapOf("asn" to asn, "name" to isp),
                "company" to mapOf("name" to org),
                "privacy" to mapOf("is_hosting" to hosting, "is_proxy" to proxy, "is_vpn" to proxy, "is_tor" to false),
            )
            "api.ipquery.io" -> {
                // Its own-IP answer is the bare address unless JSON is asked for.
                if (asked.isEmpty() && params["format"] != "json") return exchange.reply(200, ip, "text/plain")
                mapOf(
                    "ip" to ip,
                    "isp" to mapOf("asn" to asn, "org" to org, "isp" to isp),
                    "location" to mapOf("country" to country, "country_code" to code),
                    "risk" to mapOf("is_datacenter" to hosting, "is_proxy" to proxy, "is_vpn" to proxy, "is_tor" to false),
                )
            }
            else -> mapOf(
                "ip" to ip, "country" to country, "country_code" to code, "isp" to isp, "org" to org, "asn" to asn,
                "hosting" to hosting, "proxy" to proxy,
            )
        }
        exchange.reply(200, JSONObject(body).toString())
    }
}
