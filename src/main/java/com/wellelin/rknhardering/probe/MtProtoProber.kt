package com.wellelin.rknhardering.probe

import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.registerSocket
import com.wellelin.rknhardering.rethrowIfCancellation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.DataInputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.random.Random

/**
 * Whether Telegram's data centres answer through a local SOCKS5 proxy: a CONNECT to each data
 * centre in turn, then MTProto's first unencrypted message (req_pq_multi over the abridged
 * transport), which a data centre answers with resPQ echoing the nonce.
 */
object MtProtoProber {
    private const val TIMEOUT_MS = 4_000
    private const val REQ_PQ_MULTI = 0xbe7e8ef1.toInt()
    private const val RES_PQ = 0x05162463

    data class ProbeResult(val reachable: Boolean, val targetAddress: InetSocketAddress?)

    /** Telegram's production data centres; a run on a machine without the internet points this at its stand-in. */
    internal var dataCentres: List<InetSocketAddress> = listOf(
        InetSocketAddress("149.154.175.50", 443),
        InetSocketAddress("149.154.167.51", 443),
        InetSocketAddress("149.154.175.100", 443),
    )

    /** The first data centre that answers through the proxy at [host]:[port]; unreachable when none does. */
    suspend fun probe(host: String, port: Int): ProbeResult = withContext(Dispatchers.IO) {
        val executionContext = ScanExecutionContext.currentOrDefault()
        dataCentres.firstOrNull { target ->
            try {
                probeOne(host, port, target, executionContext)
            } catch (error: Exception) {
                error.rethrowIfCancellation(executionContext)
                false
            }
        }.let { ProbeResult(it != null, it) }
    }

    private fun probeOne(host: String, port: Int, target: InetSocketAddress, executionContext: ScanExecutionContext): Boolean =
        Socket().use { socket ->
            val registration = executionContext.cancellationSignal.registerSocket(socket)
            try {
                socket.connect(InetSocketAddress(host, port), TIMEOUT_MS)
                socket.soTimeout = TIMEOUT_MS
                val output = socket.getOutputStream()
                val input = DataInputStream(socket.getInputStream())
                Socks5UdpAssociateClient.greet(output, input)
                val address = target.address.address
                output.write(byteArrayOf(5, 1, 0, if (address.size == 4) 1 else 4) + address + byteArrayOf((target.port shr 8).toByte(), target.port.toByte()))
                val reply = ByteArray(3).also { input.readFully(it) }
                if (reply[1].toInt() != 0) throw IOException("SOCKS5 CONNECT refused: ${reply[1]}")
                Socks5UdpAssociateClient.readAddress(input)
                val nonce = Random.nextBytes(16)
                val message = ByteBuffer.allocate(40).order(ByteOrder.LITTLE_ENDIAN)
                    .putLong(0).putLong(System.currentTimeMillis() / 1000 shl 32).putInt(20).putInt(REQ_PQ_MULTI).put(nonce).array()
                output.write(byteArrayOf(0xef.toByte(), (message.size / 4).toByte()) + message)
                val length = input.readUnsignedByte() * 4
                val answer = ByteBuffer.wrap(ByteArray(length).also { input.readFully(it) }).order(ByteOrder.LITTLE_ENDIAN)
                answer.position(20)
                answer.int == RES_PQ && ByteArray(16).also { answer.get(it) }.contentEquals(nonce)
            } finally {
                registration.dispose()
            }
        }
}
