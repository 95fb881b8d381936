/*
 * Stand-in for the STUN servers of the call-transport check, not app code. The built-in STUN host names map to
 * StubNetwork's loopback address, where one UDP socket per port answers Binding requests with the sender's mapped
 * address (XOR-MAPPED-ADDRESS). A sender here is a loopback address, so it is answered with the public address
 * stun.tsv beside this file gives for its path: DIRECT for the app's own sockets, PROXY for datagrams the SOCKS5
 * stand-in relays (they leave from StubNetwork's address). A run sets [addresses] to make the paths agree or differ.
 */
package stubs

import com.wellelin.rknhardering.checker.CallTransportTargetCatalog
import java.io.File
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap

object StunStandIn {
    /** Path to the public address its senders are answered with; stun.tsv's rows until a run sets them. */
    val addresses: MutableMap<String, String> = ConcurrentHashMap(
        File("stubs/stun.tsv").readLines().filter { it.isNotBlank() && !it.startsWith("#") }
            .map { it.split('\t') }.associate { it[0] to it[1] },
    )

    private var started = false

    @Synchronized
    fun start() {
        if (started) return
        StubNetwork.map(CallTransportTargetCatalog.BUILT_IN.map { it.host })
        CallTransportTargetCatalog.BUILT_IN.map { it.port }.distinct().forEach { port ->
            val socket = DatagramSocket(InetSocketAddress(StubNetwork.address, port))
            Thread({ serve(socket) }, "stub-stun-$port").apply { isDaemon = true }.start()
        }
        started = true
    }

    private fun serve(socket: DatagramSocket) {
        val buffer = ByteArray(1024)
        while (true) {
            val packet = DatagramPacket(buffer, buffer.size)
            socket.receive(packet)
            val request = ByteBuffer.wrap(buffer, 0, packet.length)
            if (packet.length < 20 || request.short.toInt() != 0x0001) continue
            val header = buffer.copyOfRange(4, 20)
            val path = if (packet.address == StubNetwork.address) "PROXY" else "DIRECT"
            val mapped = InetAddress.getByName(addresses.getValue(path)).address
            val xorAddress = ByteArray(4) { (mapped[it].toInt() xor header[it].toInt()).toByte() }
            val reply = ByteBuffer.allocate(32).putShort(0x0101).putShort(12).put(header)
                .putShort(0x0020).putShort(8).put(0).put(1).putShort((packet.port xor 0x2112).toShort()).put(xorAddress).array()
            socket.send(DatagramPacket(reply, reply.size, packet.socketAddress))
        }
    }
}
