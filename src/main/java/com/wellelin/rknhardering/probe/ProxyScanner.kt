package com.wellelin.rknhardering.probe

import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.registerSocket
import com.wellelin.rknhardering.rethrowIfCancellation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.InetSocketAddress
import java.net.Socket

enum class ScanMode {
    POPULAR_ONLY,
    FULL,
}

enum class ScanPhase {
    POPULAR_PORTS,
    FULL_SCAN,
}

/**
 * Looks for a proxy listening on this device's loopback address: any app can send traffic
 * through an open local proxy, and see where it leaves.
 */
class ProxyScanner {
    /** Ports proxy and VPN apps listen on by default. */
    internal val popularPorts = listOf(1080, 10808, 10809, 7890, 7891, 2080, 2081, 9050, 8080, 3128)
    private val timeoutMs = 300

    /**
     * The first port that speaks SOCKS5 or HTTP proxy, of [expectedProxyType] when given: the
     * popular ports only, or every port in FULL mode.
     */
    suspend fun findOpenProxyEndpoint(
        mode: ScanMode,
        onProxyEndpointFound: ((ProxyEndpoint) -> Unit)?,
        onProgress: (ScanProgress) -> Unit,
        expectedProxyType: ProxyType?,
    ): ProxyEndpoint? = withContext(Dispatchers.IO) {
        val executionContext = ScanExecutionContext.currentOrDefault()
        val (phase, ports) = if (mode == ScanMode.POPULAR_ONLY) ScanPhase.POPULAR_PORTS to popularPorts else ScanPhase.FULL_SCAN to (1..65535).toList()
        ports.withIndex().firstNotNullOfOrNull { (index, port) ->
            executionContext.throwIfCancelled()
            onProgress(ScanProgress(phase, index + 1, ports.size, port))
            identify(port, executionContext)?.takeIf { expectedProxyType == null || it.type == expectedProxyType }
                ?.also { onProxyEndpointFound?.invoke(it) }
        }
    }

    private fun identify(port: Int, executionContext: ScanExecutionContext): ProxyEndpoint? {
        val socks = exchange(port, byteArrayOf(5, 1, 0), executionContext) ?: return null
        if (socks.size == 2 && socks[0].toInt() == 5) {
            return ProxyEndpoint(LOOPBACK, port, ProxyType.SOCKS5, authRequired = socks[1].toInt() != 0)
        }
        val http = exchange(port, "CONNECT $LOOPBACK:$port HTTP/1.1\r\nHost: $LOOPBACK:$port\r\n\r\n".toByteArray(), executionContext)
        if (http != null && String(http).startsWith("HTTP/")) {
            return ProxyEndpoint(LOOPBACK, port, ProxyType.HTTP, authRequired = String(http).startsWith("HTTP/1.1 407"))
        }
        return null
    }

    /** The first bytes the port answers [request] with; null when it is closed or silent. */
    private fun exchange(port: Int, request: ByteArray, executionContext: ScanExecutionContext): ByteArray? = try {
        Socket().use { socket ->
            val registration = executionContext.cancellationSignal.registerSocket(socket)
            try {
                socket.connect(InetSocketAddress(LOOPBACK, port), timeoutMs)
                socket.soTimeout = timeoutMs
                socket.getOutputStream().write(request)
                val buffer = ByteArray(64)
                val read = socket.getInputStream().read(buffer)
                if (read <= 0) null else buffer.copyOf(read)
            } finally {
                registration.dispose()
            }
        }
    } catch (error: Exception) {
        error.rethrowIfCancellation(executionContext)
        null
    }

    private companion object {
        const val LOOPBACK = "127.0.0.1"
    }
}
