package com.wellelin.rknhardering

import java.io.Closeable
import java.net.DatagramSocket
import java.net.Socket

/**
 * Stops a scan's blocking work: cancel() marks the signal and closes every registered socket, so
 * a thread blocked in connect, read or receive returns at once. Native probes poll isCancelled.
 */
class ScanCancellationSignal {
    private val lock = Any()
    private val registered = LinkedHashSet<Closeable>()

    @Volatile
    var isCancelled: Boolean = false
        private set

    fun cancel() {
        val toClose = synchronized(lock) {
            isCancelled = true
            registered.toList().also { registered.clear() }
        }
        toClose.forEach { runCatching { it.close() } }
    }

    /** A closeable registered after cancel() is closed at once. */
    internal fun register(closeable: Closeable): Registration {
        val cancelled = synchronized(lock) {
            if (!isCancelled) registered.add(closeable)
            isCancelled
        }
        if (cancelled) runCatching { closeable.close() }
        return Registration { synchronized(lock) { registered.remove(closeable) } }
    }

    /** Ends a registration once the socket is done with; dispose does not close the socket. */
    fun interface Registration {
        fun dispose()
    }
}

fun ScanCancellationSignal.registerSocket(socket: Socket): ScanCancellationSignal.Registration =
    register(socket)

fun ScanCancellationSignal.registerDatagramSocket(socket: DatagramSocket): ScanCancellationSignal.Registration =
    register(socket)
