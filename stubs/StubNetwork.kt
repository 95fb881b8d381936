/*
 * Stand-in infrastructure, not app code: the machine the app's servers live on while tests and the start run.
 *
 * The app keeps its real host names and URLs. The test JVM resolves names through the hosts file named by
 * -Djdk.net.hosts.file (pom.xml), which this object writes: every host a stand-in serves maps to one loopback
 * address picked per JVM. One HTTP server (port 80) and one HTTPS server (port 443) listen there and hand each
 * request to the stand-in registered for its Host header. The HTTPS certificate is made at build time with the
 * JDK's keytool (pom.xml, stubs.hosts lists the names it covers); the same build step writes the trust store that
 * -Djavax.net.ssl.trustStore points the JVM at. No key or certificate is committed.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.random.Random

object StubNetwork {
    /** A loopback address of this JVM's own, so that two builds on one machine don't share ports. */
    val address: InetAddress = InetAddress.getByAddress(
        byteArrayOf(127, Random.nextInt(1, 255).toByte(), Random.nextInt(1, 255).toByte(), Random.nextInt(2, 255).toByte()),
    )

    private val handlers = ConcurrentHashMap<String, HttpHandler>()
    private val refused = ConcurrentHashMap.newKeySet<String>()

    /** Where [refuse] maps its names: a loopback address next to [address], where nothing listens. */
    private val refusedAddress = InetAddress.getByAddress(address.address.also { it[3] = (it[3] - 1).toByte() })
    private val mapped = ConcurrentHashMap.newKeySet<String>()
    private var started = false

    /** Serves [host] (over HTTP and HTTPS) with [handler] until [stop] or another call for the same host. */
    @Synchronized
    fun serve(host: String, handler: HttpHandler) {
        handlers[host.lowercase()] = handler
        writeHostsFile()
        if (!started) start()
    }

    @Synchronized
    fun stop(host: String) {
        handlers.remove(host.lowercase())
        refused.remove(host.lowercase())
        writeHostsFile()
    }

    /** Makes [host] resolve to an address where every port is closed, until [stop]. */
    @Synchronized
    fun refuse(host: String) {
        refused += host.lowercase()
        writeHostsFile()
    }

    /** Maps [hosts] to [address] with no HTTP handler: for names that the app only pings or dials itself. */
    @Synchronized
    fun map(hosts: List<String>) {
        hosts.mapTo(mapped) { it.lowercase() }
        writeHostsFile()
    }

    private fun writeHostsFile() {
        val path = System.getProperty("jdk.net.hosts.file") ?: error("run with -Djdk.net.hosts.file (see pom.xml)")
        val lines = listOf("127.0.0.1 localhost") + (handlers.keys + mapped).map { "${address.hostAddress} $it" } +
            refused.map { "${refusedAddress.hostAddress} $it" }
        File(path).apply { parentFile.mkdirs() }.writeText(lines.joinToString("\n", postfix = "\n"))
    }

    private fun start() {
        val dispatch = HttpHandler { exchange -> dispatch(exchange) }
        HttpServer.create(InetSocketAddress(address, 80), 0).apply {
            createContext("/", dispatch)
            executor = Executors.newCachedThreadPool { Thread(it, "stub-http").apply { isDaemon = true } }
            start()
        }
        HttpsServer.create(InetSocketAddress(address, 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(serverContext())
            createContext("/", dispatch)
            executor = Executors.newCachedThreadPool { Thread(it, "stub-https").apply { isDaemon = true } }
            start()
        }
        started = true
    }

    private fun dispatch(exchange: HttpExchange) {
        val host = exchange.requestHeaders.getFirst("Host").orEmpty().substringBefore(':').lowercase()
        val handler = handlers[host]
        if (handler == null) {
            exchange.sendResponseHeaders(421, -1)
            exchange.close()
            return
        }
        try {
            handler.handle(exchange)
        } finally {
            exchange.close()
        }
    }

    private fun serverContext(): SSLContext {
        val file = System.getProperty("stubs.keystore") ?: error("run with -Dstubs.keystore (see pom.xml)")
        val password = "stubs-only".toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12").apply { File(file).inputStream().use { load(it, password) } }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, password) }
        // The first provider: under Robolectric that is Conscrypt, and the JDK's own TLS classes fail to start once
        // Conscrypt serves EC parameters.
        return SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
    }

    /** Sends [body] with [status] and [contentType]. */
    fun HttpExchange.reply(status: Int, body: String, contentType: String = "application/json") {
        val bytes = body.toByteArray()
        responseHeaders.set("Content-Type", "$contentType; charset=utf-8")
        sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) responseBody.use { it.write(bytes) }
    }
}
