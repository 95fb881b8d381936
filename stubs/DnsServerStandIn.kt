// Stand-in for the DNS servers the user can set (DIRECT mode): a UDP DNS server on loopback that
// answers A and AAAA queries from a zone table, and NXDOMAIN for names it does not hold.
package stubs

import java.io.ByteArrayOutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketException
import java.nio.ByteBuffer

class DnsServerStandIn(private val zone: Map<String, List<InetAddress>>) : AutoCloseable {
    private val socket = DatagramSocket(0, InetAddress.getLoopbackAddress())

    /** "127.0.0.1:port", the form the app's DNS-server setting takes. */
    val address: String get() = "${socket.localAddress.hostAddress}:${socket.localPort}"

    private val thread = Thread {
        val buffer = ByteArray(512)
        while (true) {
            val packet = DatagramPacket(buffer, buffer.size)
            try {
                socket.receive(packet)
            } catch (e: SocketException) {
                return@Thread
            }
            val reply = answer(buffer.copyOf(packet.length))
            socket.send(DatagramPacket(reply, reply.size, packet.socketAddress))
        }
    }.apply {
        isDaemon = true
        start()
    }

    private fun answer(query: ByteArray): ByteArray {
        val input = ByteBuffer.wrap(query)
        input.position(12)
        val labels = mutableListOf<String>()
        while (true) {
            val length = input.get().toInt()
            if (length == 0) break
            labels += String(ByteArray(length).also { input.get(it) }, Charsets.US_ASCII)
        }
        val type = input.short.toInt()
        val questionEnd = input.position() + 2
        val name = labels.joinToString(".").lowercase()
        val records = zone[name]?.filter { (it.address.size == 4 && type == 1) || (it.address.size == 16 && type == 28) }
        val out = ByteArrayOutputStream()
        out.write(query, 0, 2)
        out.write(0x81)
        out.write(if (records == null) 0x83 else 0x80)
        out.write(byteArrayOf(0, 1, 0, (records?.size ?: 0).toByte(), 0, 0, 0, 0))
        out.write(query, 12, questionEnd - 12)
        records?.forEach { record ->
            // A pointer to the question's name, type, class IN, TTL 60, then the address.
            out.write(byteArrayOf(0xC0.toByte(), 12, 0, type.toByte(), 0, 1, 0, 0, 0, 60, 0, record.address.size.toByte()))
            out.write(record.address)
        }
        return out.toByteArray()
    }

    override fun close() {
        socket.close()
        thread.join(1000)
    }
}
