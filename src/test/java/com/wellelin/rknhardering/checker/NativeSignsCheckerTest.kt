/*
 * Checks NativeSignsChecker and NativeSignsBridge, first against the real library and kernel data
 * of the machine running the tests. The tests then use override lambdas that feed fixed interface,
 * route, root and emulator rows. The overrides are static on the bridge, so clearOverrides resets
 * all four after each test. The unavailable test sets private fields by reflection and restores
 * them in finally.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.NativeSignalCatalog
import com.wellelin.rknhardering.R
import com.wellelin.rknhardering.model.NativeSignalId
import com.wellelin.rknhardering.probe.NativeSignsBridge
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NativeSignsCheckerTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun check() = runBlocking { NativeSignsChecker.check(context) }

    @After
    fun clearOverrides() {
        NativeSignsBridge.interfaceDumpOverride = null
        NativeSignsBridge.netlinkRouteDumpOverride = null
        NativeSignsBridge.detectRootOverride = null
        NativeSignsBridge.detectEmulatorOverride = null
    }

    @Test
    fun machineInterfacesComeThroughTheLibraryAndATunnelIsFlagged() {
        val machine = check()
        // The bridge's last load error is the failure message, so a missing library shows why it
        // did not load.
        assertTrue(NativeSignsBridge.lastLoadErrorMessage(), NativeSignsBridge.isLibraryLoaded())
        val interfaces = machine.findings.single { it.signalId == NativeSignalId.INTERFACE_ENUMERATION }.description
        // The text after ": " is a comma-separated interface list, which must include the loopback
        // interface lo.
        assertTrue(interfaces, "lo" in interfaces.substringAfter(": ").split(", "))
        // The IPv4 main-table routes are those that /proc/net/route shows (destination in host byte order).
        val kernelRoutes = File("/proc/net/route").readLines().drop(1).map { it.trim().split(Regex("\\s+")) }.map {
            Triple(it[0], Integer.reverseBytes(it[1].toLong(16).toInt()), Integer.bitCount(it[7].toLong(16).toInt()))
        }
        // The local table (255) holds own-address and broadcast entries only, and none of them is a route.
        val rows = NativeSignsBridge.netlinkRouteDump(2).map { it.split('\t') }
        assertTrue(rows.none { it[4] == "255" })
        // Only main-table rows (254) are compared. An empty destination parses as 0, so a default
        // route matches the kernel's 00000000.
        val nativeRoutes = rows.filter { it[4] == "254" }.map { Triple(it[0], it[2].ifEmpty { "0" }.toLong(16).toInt(), it[3].toInt()) }
        assertEquals(kernelRoutes.toSet(), nativeRoutes.toSet())

        // Two fixed interface rows, lo and tun0; tun0 gives the TUN/TAP finding checked below.
        NativeSignsBridge.interfaceDumpOverride = { arrayOf("lo\t1\t65536\t772", "tun0\t9\t1500\t65534") }
        // The IPv4 dump returns "tun0\t2\t\t0\t254": tun0, destination 0, prefix 0, main table,
        // which is a default route via tun0. Other families return nothing.
        NativeSignsBridge.netlinkRouteDumpOverride = { family -> if (family == 2) arrayOf("tun0\t2\t\t0\t254") else emptyArray() }
        val tunnel = check()
        assertTrue(tunnel.detected)
        val texts = tunnel.findings.map { it.description }
        assertTrue(texts.toString(), context.getString(R.string.checker_native_tuntap_type, "tun0") in texts)
        assertTrue(texts.toString(), context.getString(R.string.checker_native_route_default, "tun0", "IPv4") in texts)
    }

    @Test
    fun withoutTheLibraryTheCheckIsUnavailableWithTheLoadError() {
        // initIfNeeded runs first, so the forced values below are the last ones written before the
        // check.
        NativeSignsBridge.initIfNeeded()
        val loaded = NativeSignsBridge::class.java.getDeclaredField("isLibraryLoaded").apply { isAccessible = true }
        val error = NativeSignsBridge::class.java.getDeclaredField("loadError").apply { isAccessible = true }
        // The bridge is a Kotlin object, so its single instance is the receiver for the reflective
        // writes.
        loaded.setBoolean(NativeSignsBridge, false)
        error.set(NativeSignsBridge, "no librknhardering in java.library.path")
        try {
            val result = check()
            // With the library unavailable, the result is neither detected nor for review, and its
            // one finding carries the load error text.
            assertFalse(result.detected || result.needsReview)
            assertEquals(
                context.getString(R.string.checker_native_unavailable_with_reason, "no librknhardering in java.library.path"),
                result.findings.single().description,
            )
        } finally {
            // Restores the loaded flag and clears the error so later tests in this JVM use the
            // library again.
            loaded.setBoolean(NativeSignsBridge, true)
            error.set(NativeSignsBridge, null)
        }
    }

    @Test
    fun rootAndEmulatorRowsMapToTheirCatalogEntries() {
        // Each row is a tab-separated kind and path; su_binary maps to ROOT_SU_BINARY and
        // qemu_pipe to EMULATOR_QEMU_PIPE.
        NativeSignsBridge.detectRootOverride = { arrayOf("su_binary\t/system/xbin/su") }
        NativeSignsBridge.detectEmulatorOverride = { arrayOf("qemu_pipe\t/dev/qemu_pipe") }
        val result = check()
        assertTrue(result.needsReview)
        val ids = result.findings.mapNotNull { it.signalId }
        assertTrue(ids.toString(), NativeSignalId.ROOT_SU_BINARY in ids && NativeSignalId.EMULATOR_QEMU_PIPE in ids)
        // The catalog article URL for a signal ends in a path built from its kind.
        assertTrue(NativeSignalCatalog.articleUrl(context, NativeSignalId.ROOT_SU_BINARY).endsWith("/native/root-su-binary/"))
    }
}
