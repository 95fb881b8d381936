/*
 * Turns the tab-separated rows of NativeSignsBridge's calls into typed records. Each row is split
 * on tabs; rows too short for the interface and route tables are dropped, and in the finding
 * tables missing columns become null, 0 or "". Interfaces are joined to their addresses by
 * interface name.
 */
package com.wellelin.rknhardering.probe

/**
 * Parses the native library's tab-separated rows (src/main/c/native_signs.c) into the types the
 * native checks read.
 */
object NativeInterfaceProbe {
    /**
     * Linux address-family numbers, used to ask the route dump for IPv4 and IPv6 routes in turn.
     */
    private const val AF_INET = 2
    private const val AF_INET6 = 10

    /** An interface as the kernel lists it: [type] is its ARPHRD type, 65534 for a tun device. */
    data class NativeInterface(
        val name: String,
        val index: Int,
        val type: Int,
        val addresses: List<String>,
    )

    fun collectInterfaces(): List<NativeInterface> {
        /**
         * Keyed by interface name (column 0) with each address taken from column 2; column 1 is
         * not read.
         */
        val addresses = NativeSignsBridge.getIfAddrs().map { it.split('\t') }.filter { it.size >= 3 }
            .groupBy({ it[0] }, { it[2] })
        /**
         * Column 2 of the dump is not read; an unparsable index or type becomes 0, and an
         * interface with no address rows gets an empty list.
         */
        return NativeSignsBridge.interfaceDump().map { it.split('\t') }.filter { it.size >= 4 }.map { row ->
            NativeInterface(row[0], row[1].toIntOrNull() ?: 0, row[3].toIntOrNull() ?: 0, addresses[row[0]].orEmpty())
        }
    }

    /**
     * Column 3 holds the prefix length, so a route is default when it is 0; an unparsable family
     * falls back to the one requested.
     */
    fun collectRoutes(): List<NativeRouteEntry> = listOf(AF_INET, AF_INET6).flatMap { family ->
        NativeSignsBridge.netlinkRouteDump(family).map { it.split('\t') }.filter { it.size >= 4 }.map { row ->
            NativeRouteEntry(
                interfaceName = row[0],
                family = row[1].toIntOrNull() ?: family,
                destinationHex = row[2],
                isDefault = row[3] == "0",
                prefixLength = row[3].toIntOrNull() ?: 0,
            )
        }
    }

    /** kind and detail of each emulator marker. */
    fun collectEmulatorFindings(): List<Pair<String, String>> = pairs(NativeSignsBridge.detectEmulator())

    /** kind and detail of each root marker. */
    fun collectRootFindings(): List<Pair<String, String>> = pairs(NativeSignsBridge.detectRoot())

    /**
     * split always returns at least one element, so it[0] exists even for an empty row; missing
     * later columns become null.
     */
    fun collectVpnPropertyFindings(): List<NativeVpnPropertyFinding> = NativeSignsBridge.detectVpnProperties()
        .map { it.split('\t') }.map { NativeVpnPropertyFinding(it[0], it.getOrNull(1), it.getOrNull(2)) }

    /**
     * A missing or non-numeric third column becomes 0.
     */
    fun collectVpnLeakFindings(): List<NativeVpnLeakFinding> = NativeSignsBridge.detectVpnLeaks()
        .map { it.split('\t') }.map { NativeVpnLeakFinding(it[0], it.getOrNull(1), it.getOrNull(2)?.toIntOrNull() ?: 0) }

    fun collectVpnAdvancedFindings(): List<NativeVpnAdvancedFinding> = NativeSignsBridge.detectVpnAdvanced()
        .map { it.split('\t') }.map { NativeVpnAdvancedFinding(it[0], it.getOrNull(1), it.getOrNull(2)?.toIntOrNull() ?: 0) }

    fun collectVpnSyscallFindings(): List<NativeVpnSyscallFinding> = NativeSignsBridge.detectVpnSyscalls()
        .map { it.split('\t') }.map { NativeVpnSyscallFinding(it[0], it.getOrNull(1)) }

    fun collectSymbols(): List<NativeSymbolInfo> = NativeSignsBridge.libraryIntegrity().map { it.split('\t') }.map {
        // Empty columns become null, and the symbol is flagged when the fourth column reads
        // exactly "missing".
        NativeSymbolInfo(it[0], it.getOrNull(1)?.ifEmpty { null }, it.getOrNull(2)?.ifEmpty { null }, it.getOrNull(3) == "missing")
    }

    /**
     * A row without a second column gets "" as its detail.
     */
    private fun pairs(rows: Array<String>): List<Pair<String, String>> =
        rows.map { it.split('\t') }.map { it[0] to it.getOrElse(1) { "" } }
}
