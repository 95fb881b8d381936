package com.wellelin.rknhardering.network

import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.registerDatagramSocket
import okhttp3.Dns
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.ByteArrayOutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.UnknownHostException
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/**
 * Resolves host names as the scan's DnsResolverConfig says, so that the checks see the same
 * answers the user's chosen resolver gives. As an OkHttp Dns it plugs into the checks' clients.
 * DIRECT and DOH ask for A and AAAA records; the binding ties the queries to one network.
 */
class DnsResolver(
    private val config: DnsResolverConfig,
    private val binding: ResolverBinding? = null,
    private val timeoutMs: Int = DEFAULT_TIMEOUT_MS,
) : Dns {

    override fun lookup(hostname: String): List<InetAddress> {
        if (IP_LITERAL.matches(hostname)) return listOf(InetAddress.getByName(hostname))
        val network = (binding as? ResolverBinding.AndroidNetworkBinding)?.network
        return when (config.mode) {
            DnsResolverMode.SYSTEM -> network?.getAllByName(hostname)?.toList()
                ?: InetAddress.getAllByName(hostname).toList()
            DnsResolverMode.DIRECT -> fromServers(hostname)
            DnsResolverMode.DOH -> fromDoh(hostname)
        }
    }

    /** Asks each server in turn; the first that answers with addresses wins. */
    private fun fromServers(hostname: String): List<InetAddress> {
        var lastError: Exception? = null
        for (server in config.servers) {
            try {
                val address = serverAddress(server)
                val found = TYPES.flatMap { type -> parse(exchangeUdp(address, query(hostname, type)), hostname) }
                if (found.isNotEmpty()) return found
            } catch (e: Exception) {
                ScanExecutionContext.currentOrDefault().throwIfCancelled(e)
                lastError = e
            }
        }
        throw UnknownHostException("$hostname: no answer from ${config.servers}").apply { lastError?.let(::initCause) }
    }

    private fun exchangeUdp(server: InetSocketAddress, message: ByteArray): ByteArray {
        DatagramSocket().use { socket ->
            (binding as? ResolverBinding.AndroidNetworkBinding)?.network?.bindSocket(socket)
            val registration = ScanExecutionContext.currentOrDefault().cancellationSignal.registerDatagramSocket(socket)
            try {
                socket.soTimeout = timeoutMs
                socket.send(DatagramPacket(message, message.size, server))
                val buffer = ByteArray(4096)
                while (true) {
                    val packet = DatagramPacket(buffer, buffer.size)
                    socket.receive(packet)
                    // An answer to another query (or from another host) is skipped, not taken.
                    if (packet.length >= 2 && buffer[0] == message[0] && buffer[1] == message[1]) {
                        return buffer.copyOf(packet.length)
                    }
                }
            } finally {
                registration.dispose()
            }
        }
    }

    /**
     * RFC 8484 POST. The DoH host itself is resolved through the bootstrap addresses when given,
     * else by the system, never through this resolver.
     */
    private fun fromDoh(hostname: String): List<InetAddress> {
        val url = config.dohUrl ?: throw UnknownHostException("$hostname: no DoH URL")
        val bootstrap = config.bootstrap.map { InetAddress.getByName(it) }
        val client = dohBaseClient.newBuilder()
            .callTimeout(timeoutMs.toLong(), TimeUnit.MILLISECONDS)
            .dns(
                if (bootstrap.isEmpty()) {
                    DnsResolver(DnsResolverConfig(), binding, timeoutMs)
                } else {
                    object : Dns {
                        override fun lookup(hostname: String) = bootstrap
                    }
                },
            )
            .apply { (binding as? ResolverBinding.AndroidNetworkBinding)?.let { socketFactory(it.network.socketFactory) } }
            .build()
        return TYPES.flatMap { type ->
            val request = Request.Builder()
                .url(url)
                .header("Accept", DNS_MESSAGE)
                .post(query(hostname, type, id = 0).toRequestBody(DNS_MESSAGE.toMediaType()))
                .build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw UnknownHostException("$hostname: DoH HTTP ${response.code}")
                parse(response.body!!.bytes(), hostname)
            }
        }.ifEmpty { throw UnknownHostException("$hostname: no DoH answer") }
    }

    internal companion object {
        const val DEFAULT_TIMEOUT_MS = 5000
        private const val DNS_MESSAGE = "application/dns-message"
        private const val TYPE_A = 1
        private const val TYPE_AAAA = 28
        private val TYPES = listOf(TYPE_A, TYPE_AAAA)

        /** Each lookup's client derives from this one, so all share one connection pool and dispatcher. */
        private val dohBaseClient = OkHttpClient()
        private val IP_LITERAL = Regex("""\d{1,3}(\.\d{1,3}){3}|.*:.*""")

        /** "host", "host:port", "[v6]:port" or a bare IPv6 address; port 53 when none. */
        fun serverAddress(server: String): InetSocketAddress {
            val bracketed = Regex("""\[(.+)](?::(\d+))?""").matchEntire(server)
            val (host, port) = when {
                bracketed != null -> bracketed.groupValues[1] to bracketed.groupValues[2].ifEmpty { "53" }
                server.count { it == ':' } == 1 -> server.substringBefore(':') to server.substringAfter(':')
                else -> server to "53"
            }
            return InetSocketAddress(InetAddress.getByName(host), port.toInt())
        }

        /** A recursive query for one name and type. */
        fun query(hostname: String, type: Int, id: Int = Random.nextInt(0x10000)): ByteArray {
            val out = ByteArrayOutputStream()
            out.write(byteArrayOf((id shr 8).toByte(), id.toByte(), 0x01, 0x00, 0, 1, 0, 0, 0, 0, 0, 0))
            hostname.trimEnd('.').split('.').forEach { label ->
                val bytes = label.toByteArray(Charsets.US_ASCII)
                require(bytes.size in 1..63) { "bad label in $hostname" }
                out.write(bytes.size)
                out.write(bytes)
            }
            out.write(byteArrayOf(0, (type shr 8).toByte(), type.toByte(), 0, 1))
            return out.toByteArray()
        }

        /** The A and AAAA records of a response; an error code other than "no such name" throws. */
        fun parse(message: ByteArray, hostname: String): List<InetAddress> {
            val buffer = ByteBuffer.wrap(message)
            buffer.position(2)
            val rcode = buffer.short.toInt() and 0x0F
            if (rcode == 3) return emptyList()
            if (rcode != 0) throw UnknownHostException("$hostname: DNS error code $rcode")
            val questions = buffer.short.toInt() and 0xFFFF
            val answers = buffer.short.toInt() and 0xFFFF
            buffer.position(12)
            repeat(questions) {
                skipName(buffer)
                buffer.position(buffer.position() + 4)
            }
            return buildList {
                repeat(answers) {
                    skipName(buffer)
                    val type = buffer.short.toInt() and 0xFFFF
                    buffer.position(buffer.position() + 6)
                    val length = buffer.short.toInt() and 0xFFFF
                    val data = ByteArray(length).also { buffer.get(it) }
                    if ((type == TYPE_A && length == 4) || (type == TYPE_AAAA && length == 16)) {
                        add(InetAddress.getByAddress(hostname, data))
                    }
                }
            }
        }

        /** Skips a name: labels up to the zero byte, or up to a compression pointer. */
        private fun skipName(buffer: ByteBuffer) {
            while (true) {
                val length = buffer.get().toInt() and 0xFF
                when {
                    length == 0 -> return
                    length >= 0xC0 -> {
                        buffer.get()
                        return
                    }
                    else -> buffer.position(buffer.position() + length)
                }
            }
        }
    }
}
