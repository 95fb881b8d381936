/*
 * Stand-in for a Telegram data centre, not app code: a TCP server on StubNetwork's address that takes MTProto's first
 * message over the abridged transport (req_pq_multi) and answers with resPQ echoing the client's nonce. The app's
 * data-centre addresses (MtProtoProber.dataCentres) are pointed here by the run.
 */
package stubs

import java.io.DataInputStream
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.random.Random

object TelegramDcStandIn {
    private val server by lazy {
        ServerSocket(0, 50, StubNetwork.address).also { server ->
            Thread({ while (true) server.accept().use(::answer) }, "stub-telegram-dc").apply { isDaemon = true }.start()
        }
    }

    val address: InetSocketAddress get() = InetSocketAddress(StubNetwork.address, server.localPort)

    private fun answer(client: java.net.Socket) {
        val input = DataInputStream(client.getInputStream())
        if (input.readUnsignedByte() != 0xef) return
        val request = ByteBuffer.wrap(ByteArray(input.readUnsignedByte() * 4).also { input.readFully(it) }).order(ByteOrder.LITTLE_ENDIAN)
        if (request.getInt(20) != 0xbe7e8ef1.toInt()) return
        val nonce = ByteArray(16).also { request.position(24); request.get(it) }
        val body = ByteBuffer.allocate(84).order(ByteOrder.LITTLE_ENDIAN)
            .putLong(0).putLong(System.currentTimeMillis() / 1000 shl 32 or 1).putInt(64)
            .putInt(0x05162463).put(nonce).put(Random.nextBytes(16))
            .put(8).put(Random.nextBytes(8)).put(ByteArray(3))
            .putInt(0x1cb5c415).putInt(1).putLong(Random.nextLong()).array()
        client.getOutputStream().write(byteArrayOf((body.size / 4).toByte()) + body)
    }
}
