/*
 * Stand-in for the beta checks' canary server, not app code. On StubNetwork's loopback address it answers the canary
 * client over HTTP and HTTPS (StubNetwork's servers, host canary.docs.example), a TCP line server, a UDP JSON echo and
 * a DNS TXT responder, each reporting the peer's address. [start] points the app's canary setting
 * (BetaCanaryConfigProvider.PROPERTY) here, pinned to StubNetwork's certificate unless a run hands another pin.
 */
package stubs

import com.sun.net.httpserver.HttpsExchange
import com.wellelin.rknhardering.probe.BetaCanaryConfigProvider
import org.json.JSONObject
import stubs.StubNetwork.reply
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.ServerSocket
import java.net.SocketException
import java.security.KeyStore
import java.security.MessageDigest
import java.security.cert.X509Certificate
import java.util.Base64
import kotlin.concurrent.thread

object CanaryStandIn {
    const val HOST = "canary.docs.example"
    private const val ZONE = "canary.docs.example"

    private var sockets: Triple<ServerSocket, DatagramSocket, DatagramSocket>? = null

    /** Serves every transport and sets the canary setting; [pin] replaces the certificate's own SPKI pin. */
    @Synchronized
    fun start(pin: String? = null) {
        StubNetwork.serve(HOST) { exchange ->
            val query = exchange.requestURI.query.orEmpty().split('&').associate { it.substringBefore('=') to it.substringAfter('=') }
            val protocol = if (exchange is HttpsExchange) "https" else "http"
            exchange.reply(200, answer(query["token"], query["family"], protocol, exchange.remoteAddress.address).toString())
        }
        val (tcp, udp, dns) = sockets ?: Triple(
            ServerSocket(0, 50, StubNetwork.address),
            DatagramSocket(0, StubNetwork.address),
            DatagramSocket(0, StubNetwork.address),
        ).also { started ->
            sockets = started
            thread(isDaemon = true) { serveTcp(started.first) }
            thread(isDaemon = true) { serveUdp(started.second) { packet -> udpAnswer(packet) } }
            thread(isDaemon = true) { serveUdp(started.third) { packet -> dnsAnswer(packet) } }
        }
        val config = JSONObject()
            .put("ipv4Target", StubNetwork.address.hostAddress)
            .put("httpPort", 80)
            .put("httpsPort", 443)
            .put("tcpPort", tcp.localPort)
            .put("udpPort", udp.localPort)
            .put("dnsPort", dns.localPort)
            .put("dnsZone", ZONE)
            .put("timeoutMs", 3000)
            .put("tlsServerName", HOST)
            .put("tlsSpkiSha256", pin ?: certificatePin())
        System.setProperty(BetaCanaryConfigProvider.PROPERTY, config.toString())
    }

    private fun answer(token: String?, family: String?, protocol: String, peer: InetAddress) = JSONObject()
        .put("schema", 1)
        .put("token", token)
        .put("family", family)
        .put("protocol", protocol)
        .put("observed_address", peer.hostAddress)
        .put("local_destination", StubNetwork.address.hostAddress)
        .put("server_instance", "stand-in")
        .put("timestamp", System.currentTimeMillis() / 1000)
        .put("http_version", "HTTP/1.1")

    private fun serveTcp(server: ServerSocket) {
        while (true) {
            val socket = try { server.accept() } catch (e: SocketException) { return }
            thread(isDaemon = true) {
                socket.use {
                    val request = JSONObject(it.getInputStream().bufferedReader().readLine())
                    val reply = answer(request.optString("token"), request.optString("family"), "tcp", it.inetAddress)
                    it.getOutputStream().write((reply.toString() + "\n").toByteArray())
                }
            }
        }
    }

    private fun serveUdp(socket: DatagramSocket, reply: (DatagramPacket) -> ByteArray) {
        val buffer = ByteArray(4096)
        while (true) {
            val packet = DatagramPacket(buffer, buffer.size)
            try { socket.receive(packet) } catch (e: SocketException) { return }
            val bytes = reply(packet)
            socket.send(DatagramPacket(bytes, bytes.size, packet.socketAddress))
        }
    }

    private fun udpAnswer(packet: DatagramPacket): ByteArray {
        val request = JSONObject(String(packet.data, packet.offset, packet.length))
        return answer(request.optString("token"), request.optString("family"), "udp", packet.address).toString().toByteArray()
    }

    /** One TXT answer to a `<nonce>.<token>.<zone>` question: `;`-separated key=value items. */
    private fun dnsAnswer(packet: DatagramPacket): ByteArray {
        val query = packet.data.copyOf(packet.length)
        var position = 12
        val labels = mutableListOf<String>()
        while (query[position].toInt() != 0) {
            val length = query[position].toInt()
            labels += String(query, position + 1, length)
            position += length + 1
        }
        val questionEnd = position + 5
        val txt = listOf(
            "schema" to "1",
            "token" to labels.getOrElse(1) { "" },
            "family" to if (packet.address is java.net.Inet6Address) "ipv6" else "ipv4",
            "src" to packet.address.hostAddress,
            "server_instance" to "stand-in",
            "timestamp" to (System.currentTimeMillis() / 1000).toString(),
        ).joinToString(";") { (key, value) -> "$key=$value" }.toByteArray()
        return ByteArrayOutputStream().apply {
            write(query, 0, 2)
            write(byteArrayOf(0x81.toByte(), 0x80.toByte(), 0, 1, 0, 1, 0, 0, 0, 0))
            write(query, 12, questionEnd - 12)
            write(byteArrayOf(0xC0.toByte(), 12, 0, 16, 0, 1, 0, 0, 0, 0))
            write(byteArrayOf(0, (txt.size + 1).toByte(), txt.size.toByte()))
            write(txt)
        }.toByteArray()
    }

    /** The SPKI pin of StubNetwork's certificate, in the client's sha256/<base64> form. */
    private fun certificatePin(): String {
        val keyStore = KeyStore.getInstance("PKCS12").apply {
            File(System.getProperty("stubs.keystore")).inputStream().use { load(it, "stubs-only".toCharArray()) }
        }
        val certificate = keyStore.getCertificate(keyStore.aliases().nextElement()) as X509Certificate
        return "sha256/" + Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(certificate.publicKey.encoded))
    }
}
