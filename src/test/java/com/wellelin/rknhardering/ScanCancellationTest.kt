/*
 * Checks that cancelling a scan's ScanExecutionContext closes a socket registered with its signal,
 * which unblocks a pending read, and that the closed socket's error is turned into a cancellation.
 */
package com.wellelin.rknhardering

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketException
import java.util.concurrent.CancellationException

class ScanCancellationTest {

    @Test
    fun cancelClosesRegisteredSocketsAndStopsTheScan() {
        val scan = ScanExecutionContext()
        val socket = DatagramSocket(0, InetAddress.getLoopbackAddress())
        val error = runBlocking {
            // The scan is added to the coroutine context, which is how currentOrDefault finds it
            // below.
            withContext(Dispatchers.IO + scan) {
                // Code below the scan finds its context without a parameter.
                assertSame(scan, ScanExecutionContext.currentOrDefault())
                ScanExecutionContext.currentOrDefault().cancellationSignal.registerDatagramSocket(socket)
                // Cancels from another thread after 200 ms while receive below is blocked, since
                // nothing ever sends to this socket.
                Thread { Thread.sleep(200); scan.cancellationSignal.cancel() }.start()
                // The read ends only when cancel closes the socket; runCatching keeps the
                // resulting SocketException for the checks after it.
                runCatching { socket.receive(java.net.DatagramPacket(ByteArray(1), 1)) }.exceptionOrNull()
            }
        }
        assertTrue(error is SocketException)
        assertTrue(socket.isClosed)
        assertThrows(CancellationException::class.java) { scan.throwIfCancelled() }
        // The closed socket's I/O error becomes a cancellation in a catch block.
        assertThrows(CancellationException::class.java) { rethrowIfCancellation(error!!, scan) }
        // Outside a scan nothing is cancelled.
        ScanExecutionContext.currentOrDefault().throwIfCancelled()
    }
}
