/*
 * Stand-in for a local SOCKS5 proxy app, not app code: no authentication, CONNECT and UDP ASSOCIATE (RFC 1928), both
 * really relayed. Its outgoing connections and datagrams leave from StubNetwork's address, so the IP-echo and STUN
 * stand-ins tell the proxy's path from the app's own (their PROXY rows).
 */
package stubs

import com.wellelin.rknhardering.probe.ProxyEndpoint
import com.wellelin.rknhardering.probe.ProxyType
import java.io.DataInputStream
import java.io.OutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketAddress
import java.nio.ByteBuffer

/**
 * Accepts each client on its own daemon thread and relays CONNECT over TCP or UDP ASSOCIATE over
 * one datagram socket, both leaving from StubNetwork's address; close stops only new clients.
 */
class Socks5StandIn(address: InetAddress = StubNetwork.address, port: Int = 0) : AutoCloseable {
    private val server = ServerSocket(port, 50, address)

    val endpoint = ProxyEndpoint(address.hostAddress, server.localPort, ProxyType.SOCKS5)

    init {
        daemon { while (!server.isClosed) runCatching { server.accept() }.onSuccess { client -> daemon { serve(client) } } }
    }

    private fun serve(client: Socket) = client.use {
        val input = DataInputStream(client.getInputStream())
        val output = client.getOutputStream()
        input.readByte()
        input.skipBytes(input.readUnsignedByte())
        // Picks no authentication even when the client did not offer it, where RFC 1928 would
        // answer 0xFF.
        output.write(byteArrayOf(5, 0))
        input.readByte()
        val command = input.readByte().toInt()
        input.readByte()
        val target = readAddress(input)
        // Any other command, such as BIND, gets no reply and the connection closes, where RFC 1928
        // answers with code 7.
        if (command == 1) connect(target, input, output) else if (command == 3) associate(input, output)
    }

    private fun connect(target: InetSocketAddress, input: DataInputStream, output: OutputStream) {
        val upstream = Socket().apply {
            bind(InetSocketAddress(StubNetwork.address, 0))
            connect(target, 3_000)
        }
        upstream.use {
            output.write(byteArrayOf(5, 0, 0, 1, 0, 0, 0, 0, 0, 0))
            daemon { runCatching { upstream.getInputStream().copyTo(output) } }
            runCatching { input.copyTo(upstream.getOutputStream()) }
        }
    }

    /** One socket relays both ways: the client's datagrams lose their header, the others get one and go to the client. */
    private fun associate(input: DataInputStream, output: OutputStream) {
        val relay = DatagramSocket(InetSocketAddress(StubNetwork.address, 0))
        output.write(byteArrayOf(5, 0, 0, 1) + StubNetwork.address.address + ByteBuffer.allocate(2).putShort(relay.localPort.toShort()).array())
        daemon {
            var client: SocketAddress? = null
            val buffer = ByteArray(4096)
            while (!relay.isClosed) {
                val packet = DatagramPacket(buffer, buffer.size)
                runCatching { relay.receive(packet) }.onFailure { return@daemon }
                if (client == null || packet.socketAddress == client) {
                    client = packet.socketAddress
                    val datagram = DataInputStream(buffer.inputStream(3, packet.length - 3))
                    val target = readAddress(datagram)
                    val payload = datagram.readBytes()
                    relay.send(DatagramPacket(payload, payload.size, target))
                } else {
                    val header = byteArrayOf(0, 0, 0, 1) + packet.address.address +
                        ByteBuffer.allocate(2).putShort(packet.port.toShort()).array()
                    val framed = header + buffer.copyOf(packet.length)
                    relay.send(DatagramPacket(framed, framed.size, client))
                }
            }
        }
        // The association lasts as long as the control connection.
        runCatching { while (input.read() >= 0) Unit }
        relay.close()
    }

    private fun readAddress(input: DataInputStream): InetSocketAddress {
        val host = when (input.readByte().toInt()) {
            1 -> InetAddress.getByAddress(ByteArray(4).also { input.readFully(it) })
            4 -> InetAddress.getByAddress(ByteArray(16).also { input.readFully(it) })
            else -> InetAddress.getByName(String(ByteArray(input.readUnsignedByte()).also { input.readFully(it) }))
        }
        return InetSocketAddress(host, input.readUnsignedShort())
    }

    override fun close() = server.close()

    private fun daemon(block: () -> Unit) = Thread(block, "stub-socks5").apply { isDaemon = true }.start()
}
