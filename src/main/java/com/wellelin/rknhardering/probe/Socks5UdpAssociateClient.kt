package com.wellelin.rknhardering.probe

import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.registerDatagramSocket
import java.io.Closeable
import java.io.DataInputStream
import java.io.IOException
import java.io.OutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.ByteBuffer

/**
 * UDP through a SOCKS5 proxy (RFC 1928): UDP ASSOCIATE on a TCP control connection gives a relay
 * address, and each datagram to or from the relay carries a header with its far end. A proxy app's
 * own UDP relay socket can also be used without the control connection.
 */
object Socks5UdpAssociateClient {
    private const val TIMEOUT_MS = 3_000
    private const val ATYP_IPV4 = 1
    private const val ATYP_DOMAIN = 3
    private const val ATYP_IPV6 = 4

    data class SessionInfo(val host: String, val port: Int)

    /** A datagram from [host]:[port], the far end named in the relay's header. */
    class UdpDatagram(val host: String, val port: Int, val payload: ByteArray)

    /** One association: the relay to send to, and the control connection that keeps it open. */
    class Session internal constructor(
        val relay: SessionInfo,
        private val control: Socket?,
    ) : Closeable {
        private val socket = DatagramSocket().apply { soTimeout = TIMEOUT_MS }

        /** Sends [payload] to [host]:[port] through the relay and waits for one answer. */
        fun exchange(host: String, port: Int, payload: ByteArray, executionContext: ScanExecutionContext): UdpDatagram {
            val registration = executionContext.cancellationSignal.registerDatagramSocket(socket)
            try {
                val hostBytes = host.toByteArray()
                val frame = ByteBuffer.allocate(7 + hostBytes.size + payload.size)
                    .put(byteArrayOf(0, 0, 0, ATYP_DOMAIN.toByte(), hostBytes.size.toByte())).put(hostBytes)
                    .putShort(port.toShort()).put(payload).array()
                socket.send(DatagramPacket(frame, frame.size, InetSocketAddress(relay.host, relay.port)))
                val buffer = ByteArray(2048)
                val packet = DatagramPacket(buffer, buffer.size)
                socket.receive(packet)
                val input = DataInputStream(buffer.inputStream(0, packet.length))
                input.skipBytes(3)
                val (sourceHost, sourcePort) = readAddress(input)
                return UdpDatagram(sourceHost, sourcePort, input.readBytes())
            } finally {
                registration.dispose()
            }
        }

        override fun close() {
            socket.close()
            control?.close()
        }
    }

    /** UDP ASSOCIATE without authentication; a relay address of 0.0.0.0 means the proxy's own host. */
    fun open(proxyHost: String, proxyPort: Int): Session {
        val control = Socket()
        try {
            control.connect(InetSocketAddress(proxyHost, proxyPort), TIMEOUT_MS)
            control.soTimeout = TIMEOUT_MS
            val output = control.getOutputStream()
            val input = DataInputStream(control.getInputStream())
            greet(output, input)
            output.write(byteArrayOf(5, 3, 0, ATYP_IPV4.toByte(), 0, 0, 0, 0, 0, 0))
            val reply = ByteArray(3).also { input.readFully(it) }
            if (reply[1].toInt() != 0) throw IOException("SOCKS5 UDP ASSOCIATE refused: ${reply[1]}")
            val (relayHost, relayPort) = readAddress(input)
            val host = relayHost.takeUnless { InetAddress.getByName(it).isAnyLocalAddress } ?: proxyHost
            return Session(SessionInfo(host, relayPort), control)
        } catch (error: Exception) {
            control.close()
            throw error
        }
    }

    /** The greeting every SOCKS5 session starts with, offering no authentication only. */
    internal fun greet(output: OutputStream, input: DataInputStream) {
        output.write(byteArrayOf(5, 1, 0))
        if (input.readByte().toInt() != 5 || input.readByte().toInt() != 0) throw IOException("SOCKS5 proxy wants authentication")
    }

    /** A relay the proxy app already keeps open, used as it is. */
    fun attach(relay: SessionInfo): Session = Session(relay, null)

    /** ATYP, the address and the port, as replies and datagram headers carry them. */
    internal fun readAddress(input: DataInputStream): Pair<String, Int> {
        val host = when (input.readByte().toInt()) {
            ATYP_IPV4 -> InetAddress.getByAddress(ByteArray(4).also { input.readFully(it) }).hostAddress.orEmpty()
            ATYP_IPV6 -> InetAddress.getByAddress(ByteArray(16).also { input.readFully(it) }).hostAddress.orEmpty()
            ATYP_DOMAIN -> String(ByteArray(input.readUnsignedByte()).also { input.readFully(it) })
            else -> throw IOException("unknown SOCKS5 address type")
        }
        return host to input.readUnsignedShort()
    }
}
