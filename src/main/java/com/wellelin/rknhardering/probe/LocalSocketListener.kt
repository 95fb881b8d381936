package com.wellelin.rknhardering.probe

import java.io.File
import java.net.InetAddress

/**
 * A socket waiting for peers on this device (a TCP socket in LISTEN, an unconnected UDP socket),
 * with the uid of the app that owns it: local proxies show themselves so to other apps.
 */
data class LocalSocketListener(
    val protocol: String,
    val host: String,
    val port: Int,
    val uid: Int,
) {
    companion object {
        private const val TCP_LISTEN = "0A"
        private const val UDP_UNCONNECTED = "07"

        /**
         * The kernel's socket tables, /proc/net/tcp, tcp6, udp and udp6. Newer Android versions
         * hide them from apps; a table that cannot be read adds nothing.
         */
        fun readAll(procNet: File = File("/proc/net")): List<LocalSocketListener> =
            listOf("tcp", "tcp6", "udp", "udp6").flatMap { protocol ->
                val lines = runCatching { File(procNet, protocol).readLines() }.getOrDefault(emptyList())
                lines.drop(1).mapNotNull { parse(protocol, it) }
            }

        /** One table row: "sl local_address rem_address st … uid …", addresses as hex host:port. */
        private fun parse(protocol: String, line: String): LocalSocketListener? {
            val fields = line.trim().split(Regex("\\s+"))
            if (fields.size < 8) return null
            val wanted = if (protocol.startsWith("tcp")) TCP_LISTEN else UDP_UNCONNECTED
            if (fields[3] != wanted) return null
            val (hexHost, hexPort) = fields[1].split(':').takeIf { it.size == 2 } ?: return null
            return LocalSocketListener(protocol, decodeHost(hexHost), hexPort.toInt(16), fields[7].toIntOrNull() ?: -1)
        }

        /** The kernel prints each 32-bit word of the address in host (little-endian) byte order. */
        private fun decodeHost(hex: String): String {
            val bytes = hex.chunked(8).flatMap { word ->
                val value = Integer.reverseBytes(word.toLong(16).toInt())
                listOf(value ushr 24, value ushr 16, value ushr 8, value).map { it.toByte() }
            }
            return InetAddress.getByAddress(bytes.toByteArray()).hostAddress.orEmpty()
        }
    }
}
