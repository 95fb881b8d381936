package com.wellelin.rknhardering.probe

import android.util.Log
import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.network.DnsResolver
import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.network.ResolverBinding
import com.wellelin.rknhardering.registerDatagramSocket
import com.wellelin.rknhardering.rethrowIfCancellation
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import kotlin.random.Random

/**
 * STUN Binding requests (RFC 5389) over UDP: the server answers with the address and port it saw
 * the request come from (XOR-MAPPED-ADDRESS), which is where a call's media would leave the
 * network. Asked over IPv4 and IPv6 alike, or through a SOCKS5 UDP relay.
 */
object StunBindingClient {
    private const val TAG = "StunBindingClient"
    private const val TIMEOUT_MS = 2_000
    private const val MAGIC_COOKIE = 0x2112A442
    private const val BINDING_REQUEST = 0x0001
    private const val BINDING_SUCCESS = 0x0101
    private const val MAPPED_ADDRESS = 0x0001
    private const val XOR_MAPPED_ADDRESS = 0x0020

    data class BindingResult(
        val resolvedIps: List<String>,
        val remoteIp: String,
        val remotePort: Int,
        val mappedIp: String,
        val mappedPort: Int,
    )

    /** A family's result is null when the host has no address of that family. */
    data class DualStackBindingResult(
        val ipv4Result: Result<BindingResult>?,
        val ipv6Result: Result<BindingResult>?,
    )

    /**
     * Resolves [host] with the scan's resolver and asks its first IPv4 and first IPv6 address. A
     * name that does not resolve gives two null results.
     */
    fun probeDualStack(
        host: String,
        port: Int,
        resolverConfig: DnsResolverConfig,
        binding: ResolverBinding?,
    ): DualStackBindingResult {
        val addresses = try {
            DnsResolver(resolverConfig, binding, TIMEOUT_MS).lookup(host)
        } catch (error: Exception) {
            error.rethrowIfCancellation()
            return DualStackBindingResult(null, null)
        }
        val resolvedIps = addresses.mapNotNull { it.hostAddress }
        val result = DualStackBindingResult(
            addresses.firstOrNull { it is Inet4Address }?.let { bind(it, port, resolvedIps, binding) },
            addresses.firstOrNull { it is Inet6Address }?.let { bind(it, port, resolvedIps, binding) },
        )
        recordDiagnostic(host, port, listOfNotNull(result.ipv4Result, result.ipv6Result))
        return result
    }

    /** One Binding request through [exchange], which carries it to [host] and brings the answer back. */
    fun bindThrough(host: String, port: Int, exchange: (ByteArray) -> Socks5UdpAssociateClient.UdpDatagram): BindingResult {
        val transactionId = Random.nextBytes(12)
        val answer = exchange(request(transactionId))
        val (mappedIp, mappedPort) = parse(answer.payload, transactionId)
        return BindingResult(emptyList(), answer.host.ifEmpty { host }, answer.port.takeIf { it > 0 } ?: port, mappedIp, mappedPort)
    }

    private fun bind(address: InetAddress, port: Int, resolvedIps: List<String>, binding: ResolverBinding?): Result<BindingResult> =
        try {
            DatagramSocket().use { socket ->
                (binding as? ResolverBinding.AndroidNetworkBinding)?.network?.bindSocket(socket)
                val registration = ScanExecutionContext.currentOrDefault().cancellationSignal.registerDatagramSocket(socket)
                try {
                    socket.soTimeout = TIMEOUT_MS
                    val transactionId = Random.nextBytes(12)
                    val request = request(transactionId)
                    socket.send(DatagramPacket(request, request.size, InetSocketAddress(address, port)))
                    val buffer = ByteArray(1024)
                    val packet = DatagramPacket(buffer, buffer.size)
                    socket.receive(packet)
                    val (mappedIp, mappedPort) = parse(buffer.copyOf(packet.length), transactionId)
                    Result.success(BindingResult(resolvedIps, address.hostAddress.orEmpty(), port, mappedIp, mappedPort))
                } finally {
                    registration.dispose()
                }
            }
        } catch (error: Exception) {
            error.rethrowIfCancellation()
            Result.failure(error)
        }

    private fun recordDiagnostic(host: String, port: Int, results: List<Result<BindingResult>>) {
        Log.d(TAG, "$host:$port " + results.joinToString("; ", transform = StunBindingClientRecordDiagnosticClosure2))
    }

    /** Type, zero length, the magic cookie and the transaction id: a request with no attributes. */
    internal fun request(transactionId: ByteArray): ByteArray =
        ByteBuffer.allocate(20).putShort(BINDING_REQUEST.toShort()).putShort(0).putInt(MAGIC_COOKIE).put(transactionId).array()

    /** The mapped address of a Binding success answer to [transactionId]; XOR-MAPPED-ADDRESS wins over MAPPED-ADDRESS. */
    internal fun parse(message: ByteArray, transactionId: ByteArray): Pair<String, Int> {
        val buffer = ByteBuffer.wrap(message)
        if (message.size < 20 || buffer.short.toInt() and 0xFFFF != BINDING_SUCCESS) throw IOException("not a STUN Binding success")
        val length = buffer.short.toInt() and 0xFFFF
        val header = message.copyOfRange(4, 20)
        if (buffer.int != MAGIC_COOKIE || !header.copyOfRange(4, 16).contentEquals(transactionId)) {
            throw IOException("STUN answer to another request")
        }
        buffer.position(20)
        var plain: Pair<String, Int>? = null
        while (buffer.position() + 4 <= minOf(message.size, 20 + length)) {
            val type = buffer.short.toInt() and 0xFFFF
            val size = buffer.short.toInt() and 0xFFFF
            val value = ByteArray(size).also { buffer.get(it) }
            buffer.position(buffer.position() + (4 - size % 4) % 4)
            when (type) {
                XOR_MAPPED_ADDRESS -> return decodeAddress(value, header)
                MAPPED_ADDRESS -> plain = decodeAddress(value, null)
            }
        }
        return plain ?: throw IOException("STUN answer without a mapped address")
    }

    /** Family 1 is IPv4, 2 IPv6; with [xorKey] (cookie and transaction id) port and address are XOR-ed. */
    private fun decodeAddress(value: ByteArray, xorKey: ByteArray?): Pair<String, Int> {
        val addressBytes = value.copyOfRange(4, if (value[1].toInt() == 1) 8 else 20)
        var port = ((value[2].toInt() and 0xFF) shl 8) or (value[3].toInt() and 0xFF)
        if (xorKey != null) {
            port = port xor (MAGIC_COOKIE ushr 16)
            addressBytes.indices.forEach { addressBytes[it] = (addressBytes[it].toInt() xor xorKey[it].toInt()).toByte() }
        }
        return InetAddress.getByAddress(addressBytes).hostAddress.orEmpty() to port
    }
}
