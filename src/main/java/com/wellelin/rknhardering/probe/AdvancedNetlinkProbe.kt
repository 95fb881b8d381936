/*
 * Opens a UDP socket on the active network, runs native kernel and netd queries against it, and
 * turns each result into a BetaObservation. The socket is bound to that network and connected to
 * its first DNS server on port 53. Each native result is parsed by BetaProbeRowParser into a row,
 * and a per-check mapper judges that row through two predicates over its fields: evidence of a
 * divergent path, or a confirmed normal path. The shared observation builder turns those
 * predicates into polarity and confidence and strips identifier-like facts. Any setup or native
 * failure instead yields six placeholder observations, all inconclusive.
 */
package com.wellelin.rknhardering.probe

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.ParcelFileDescriptor
import android.os.Process
import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.model.BetaObservation
import com.wellelin.rknhardering.model.BetaSuppressionRuleId
import com.wellelin.rknhardering.model.DetectionDomain
import com.wellelin.rknhardering.model.EvidenceConfidence
import com.wellelin.rknhardering.model.EvidenceSource
import com.wellelin.rknhardering.model.ObservationAuthority
import com.wellelin.rknhardering.model.ObservationPolarity
import com.wellelin.rknhardering.model.ProbeAvailability
import com.wellelin.rknhardering.registerDatagramSocket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.Locale

@SuppressLint("MissingPermission")
object AdvancedNetlinkProbe {
    /**
     * Returns six observations in normal mode and eleven in aggressive mode. If the native library
     * is missing, or any non-cancellation error is thrown, it returns six UNAVAILABLE
     * placeholders. If the connectivity manager, active network, link properties or DNS server is
     * missing, it returns six UNSUPPORTED placeholders.
     */
    fun check(
        context: Context,
        aggressive: Boolean,
        epochId: String,
        observedAtElapsedMs: Long,
        executionContext: ScanExecutionContext,
    ): List<BetaObservation> {
        // The native library is checked before any system service is touched, so a missing library
        // reports UNAVAILABLE rather than UNSUPPORTED.
        NativeSignsBridge.initIfNeeded()
        if (!NativeSignsBridge.isLibraryLoaded()) return unavailable(epochId, observedAtElapsedMs)

        val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
            ?: return unsupported(epochId, observedAtElapsedMs)
        val network = connectivityManager.activeNetwork
            ?: return unsupported(epochId, observedAtElapsedMs)
        val linkProperties = connectivityManager.getLinkProperties(network)
            ?: return unsupported(epochId, observedAtElapsedMs)
        // Only the first DNS server is used; an empty or null server list falls through to
        // UNSUPPORTED.
        val destination = linkProperties.dnsServers?.firstOrNull()
            ?: return unsupported(epochId, observedAtElapsedMs)
        executionContext.throwIfCancelled()

        // The socket is created before the try block, and its cancellation registration is made
        // here too; both are released in finally on every exit, including the early return for
        // non-aggressive mode.
        val socket = DatagramSocket()
        val cancellationRegistration = executionContext.cancellationSignal.registerDatagramSocket(socket)
        return try {
            // Binding happens before connect, so the peer and local address the native queries see
            // belong to the chosen network; connecting a UDP socket sets its peer without sending
            // a packet.
            network.bindSocket(socket)
            socket.connect(destination, 53)
            // Below API 29 the descriptor from fromDatagramSocket is duplicated with dup(). In
            // both branches, the descriptor handed to the native calls is closed by use when the
            // block ends.
            val duplicated = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ParcelFileDescriptor.fromDatagramSocket(socket)
            } else {
                ParcelFileDescriptor.fromDatagramSocket(socket).dup()
            }
            duplicated.use { pfd ->
                executionContext.throwIfCancelled()
                // The native view of the socket's addresses and ports is checked against the Java
                // socket's own view, which may add a critical_mismatch field.
                val socketIdentity = compareSocketViews(
                    BetaProbeRowParser.parse(
                        NativeSignsBridge.betaSocketIdentity(pfd.fd),
                        "socket_identity",
                    ),
                    socket,
                )
                executionContext.throwIfCancelled()
                val inetDiag = BetaProbeRowParser.parse(
                    NativeSignsBridge.betaInetDiagByCookie(pfd.fd, executionContext.cancellationSignal),
                    "inet_diag_cookie",
                )
                executionContext.throwIfCancelled()
                val netd = BetaProbeRowParser.parse(
                    NativeSignsBridge.betaNetdIdentity(pfd.fd),
                    "netd_netid",
                )
                executionContext.throwIfCancelled()
                // One native routing snapshot feeds three rows, each selected by its own name in
                // the parse calls below.
                val routing = NativeSignsBridge.betaRoutingSnapshot(
                    pfd.fd,
                    Process.myUid(),
                    executionContext.cancellationSignal,
                )
                executionContext.throwIfCancelled()
                val route = BetaProbeRowParser.parse(routing, "route_lookup")
                val rules = BetaProbeRowParser.parse(routing, "policy_rules")
                val addresses = BetaProbeRowParser.parse(routing, "rtnl_address")
                // These six observations come in the same order and with the same check names as
                // the placeholder list, so success and failure paths yield the same shape.
                val allowlisted = listOf(
                    socketObservation(socketIdentity, epochId, observedAtElapsedMs),
                    diagObservation(inetDiag, epochId, observedAtElapsedMs),
                    netdObservation(netd, epochId, observedAtElapsedMs),
                    routeObservation(route, epochId, observedAtElapsedMs),
                    rulesObservation(rules, epochId, observedAtElapsedMs),
                    addressObservation(addresses, epochId, observedAtElapsedMs),
                )
                // Because use is inline, this returns from check itself; the finally block still
                // runs.
                if (!aggressive) return allowlisted

                executionContext.throwIfCancelled()
                val unixDiag = BetaProbeRowParser.parse(
                    NativeSignsBridge.betaUnixDiagProbe(executionContext.cancellationSignal),
                    "unix_diag",
                )
                val originalDestination = BetaProbeRowParser.parse(
                    NativeSignsBridge.betaOriginalDestinationProbe(pfd.fd),
                    "original_destination",
                )
                val pktInfo = BetaProbeRowParser.parse(
                    NativeSignsBridge.betaPktInfoProbe(pfd.fd),
                    "pktinfo",
                )
                val extendedRoute = BetaProbeRowParser.parse(
                    NativeSignsBridge.betaExtendedRouteProbe(
                        pfd.fd,
                        Process.myUid(),
                        executionContext.cancellationSignal,
                    ),
                    "extended_rtnetlink",
                )
                // The transition monitor is given a 250 ms timeout, so in aggressive mode the
                // probe can spend that long waiting here.
                val transitions = BetaProbeRowParser.parse(
                    NativeSignsBridge.betaTransitionMonitor(
                        timeoutMs = 250,
                        cancellationSignal = executionContext.cancellationSignal,
                    ),
                    "netlink_transitions",
                )
                // Aggressive mode appends five more observations after the six base ones.
                allowlisted + listOf(
                    unixDiagObservation(unixDiag, epochId, observedAtElapsedMs),
                    originalDestinationObservation(originalDestination, epochId, observedAtElapsedMs),
                    pktInfoObservation(pktInfo, epochId, observedAtElapsedMs),
                    extendedRouteObservation(extendedRoute, epochId, observedAtElapsedMs),
                    transitionObservation(transitions, epochId, observedAtElapsedMs),
                )
            }
        } catch (error: Throwable) {
            // The error goes to throwIfCancelled first, so a cancellation is not reported as an
            // UNAVAILABLE result.
            executionContext.throwIfCancelled(error)
            unavailable(epochId, observedAtElapsedMs)
        } finally {
            cancellationRegistration.dispose()
            socket.close()
        }
    }

    internal fun compareSocketViews(row: ParsedBetaProbeRow, socket: DatagramSocket): ParsedBetaProbeRow {
        if (row.availability != ProbeAvailability.AVAILABLE) return row
        val localAddress = row.fields["local_address"]?.substringBefore('%') ?: return row
        val remoteAddress = row.fields["remote_address"]?.substringBefore('%') ?: return row
        val localPort = row.fields["local_port"]?.toIntOrNull() ?: return row
        val remotePort = row.fields["remote_port"]?.toIntOrNull() ?: return row
        val nativeLocal = normalizeAddress(localAddress) ?: return row
        val nativeRemote = normalizeAddress(remoteAddress) ?: return row
        val javaLocal = normalizeAddress(socket.localAddress.hostAddress) ?: return row
        val javaRemote = normalizeAddress(socket.inetAddress.hostAddress) ?: return row
        val mismatch = nativeLocal != javaLocal ||
            nativeRemote != javaRemote ||
            localPort != socket.localPort ||
            remotePort != socket.port
        return row.copy(fields = row.fields + ("critical_mismatch" to mismatch.toString()))
    }

    // IPv4-mapped IPv6 addresses are reduced to their IPv4 bytes so both views compare equal.
    internal fun normalizeAddress(value: String?): List<Int>? = runCatching {
        val string = value ?: return@runCatching null
        val address = InetAddress.getByName(string.substringBefore('%')).address
        val canonical = if (address.size == 16 &&
            address.take(10).all { it == 0.toByte() } &&
            address[10] == 0xFF.toByte() &&
            address[11] == 0xFF.toByte()
        ) {
            address.copyOfRange(12, 16)
        } else {
            address
        }
        canonical.map { it.toInt() and 0xFF }
    }.getOrNull()

    /**
     * Positive when critical_mismatch is "true". An authoritative negative needs identity_complete
     * to be "true", critical_mismatch to be exactly "false", and at least one of the four identity
     * keys to be present. A row where compareSocketViews skipped the comparison has no
     * critical_mismatch field, so it can only be inconclusive.
     */
    internal fun socketObservation(row: ParsedBetaProbeRow, epochId: String, observedAtElapsedMs: Long): BetaObservation =
        observation(
            row = row,
            source = EvidenceSource.BETA_SOCKET_MARK,
            componentId = "kernel_socket",
            domain = DetectionDomain.NETWORK_PATH_DIVERGENCE,
            summary = "Socket identity collected",
            positive = row.fields["critical_mismatch"] == "true",
            authoritativeNegative = row.fields["identity_complete"] == "true" &&
                row.fields["critical_mismatch"] == "false" &&
                row.fields.keys.any { it in setOf("cookie", "mark", "netns_cookie", "bound_ifindex") },
            epochId = epochId,
            observedAtElapsedMs = observedAtElapsedMs,
            suppressionRules = emptyList(),
        )

    /**
     * Both matched and cookie_match must be "true" for a negative; the summary text changes only
     * on matched.
     */
    internal fun diagObservation(row: ParsedBetaProbeRow, epochId: String, observedAtElapsedMs: Long): BetaObservation =
        observation(
            row,
            EvidenceSource.BETA_SOCKET_DIAG,
            "socket_diag",
            DetectionDomain.NETWORK_PATH_DIVERGENCE,
            if (row.fields["matched"] == "true") "Exact socket cookie confirmed" else "Exact socket query completed",
            row.fields["critical_mismatch"] == "true",
            row.fields["matched"] == "true" && row.fields["cookie_match"] == "true",
            epochId,
            observedAtElapsedMs,
            emptyList(),
        )

    /**
     * A negative needs only both netid keys to be present, whatever their values. If
     * path_mismatch_confirmed is also "true", positive still wins inside observation.
     */
    internal fun netdObservation(row: ParsedBetaProbeRow, epochId: String, observedAtElapsedMs: Long): BetaObservation =
        observation(
            row,
            EvidenceSource.BETA_NETD_NETID,
            "netd",
            DetectionDomain.NETWORK_PATH_DIVERGENCE,
            "netd network identity collected",
            row.fields["path_mismatch_confirmed"] == "true",
            row.fields.containsKey("socket_netid") && row.fields.containsKey("process_netid"),
            epochId,
            observedAtElapsedMs,
            emptyList(),
        )

    /**
     * A negative requires both the table and oif keys. This check shares the independence group
     * "kernel_route" with rulesObservation.
     */
    internal fun routeObservation(row: ParsedBetaProbeRow, epochId: String, observedAtElapsedMs: Long): BetaObservation =
        observation(
            row,
            EvidenceSource.BETA_ROUTE_LOOKUP,
            "kernel_route",
            DetectionDomain.NETWORK_PATH_DIVERGENCE,
            "Destination route collected",
            row.fields["path_mismatch_confirmed"] == "true",
            row.fields.containsKey("table") && row.fields.containsKey("oif"),
            epochId,
            observedAtElapsedMs,
            emptyList(),
        )

    /**
     * Positive when the kernel reports an alternate path selected; negative when the
     * matching_uid_rules key exists at all.
     */
    internal fun rulesObservation(row: ParsedBetaProbeRow, epochId: String, observedAtElapsedMs: Long): BetaObservation =
        observation(
            row,
            EvidenceSource.BETA_POLICY_RULE,
            "kernel_route",
            DetectionDomain.NETWORK_PATH_DIVERGENCE,
            "Current UID policy rules collected",
            row.fields["alternate_path_selected"] == "true",
            row.fields.containsKey("matching_uid_rules"),
            epochId,
            observedAtElapsedMs,
            emptyList(),
        )

    /**
     * Positive when a route address was hidden from the framework view; negative when an address
     * count was reported.
     */
    internal fun addressObservation(row: ParsedBetaProbeRow, epochId: String, observedAtElapsedMs: Long): BetaObservation =
        observation(
            row,
            EvidenceSource.BETA_RTNL_ADDRESS,
            "kernel_link",
            DetectionDomain.NETWORK_PATH_DIVERGENCE,
            "Route interface addresses collected",
            row.fields["framework_hidden_route_address"] == "true",
            row.fields.containsKey("address_count"),
            epochId,
            observedAtElapsedMs,
            emptyList(),
        )

    /**
     * This mapper can never be positive, and it is the only one filed under VPN_OR_PROXY; a
     * matched key present, even with value "false", gives a negative.
     */
    internal fun unixDiagObservation(row: ParsedBetaProbeRow, epochId: String, observedAtElapsedMs: Long): BetaObservation =
        observation(
            row,
            EvidenceSource.BETA_UNIX_DIAG,
            "local_control_plane",
            DetectionDomain.VPN_OR_PROXY,
            "Matched local control sockets inspected",
            false,
            row.fields.containsKey("matched"),
            epochId,
            observedAtElapsedMs,
            emptyList(),
        )

    /**
     * A peer mismatch alone is not positive; the original destination must also be loopback. Any
     * mismatch attaches NO_CAUSAL_COUNTER_DELTA, even when not positive. A missing matches_peer
     * field gives INCONCLUSIVE with no suppression.
     */
    internal fun originalDestinationObservation(
        row: ParsedBetaProbeRow,
        epochId: String,
        observedAtElapsedMs: Long,
    ): BetaObservation {
        val matchesPeer = row.fields["matches_peer"]
        return observation(
            row,
            EvidenceSource.BETA_BPF_NETFILTER,
            "packet_policy",
            DetectionDomain.NETWORK_PATH_DIVERGENCE,
            "Original destination compared with socket peer",
            matchesPeer == "false" && row.fields["original_loopback"] == "true",
            matchesPeer == "true",
            epochId,
            observedAtElapsedMs,
            if (matchesPeer == "false") listOf(BetaSuppressionRuleId.NO_CAUSAL_COUNTER_DELTA) else emptyList(),
        )
    }

    /**
     * This is only a capability check: it is never positive, and it is negative when ancillary
     * data was observed.
     */
    internal fun pktInfoObservation(row: ParsedBetaProbeRow, epochId: String, observedAtElapsedMs: Long): BetaObservation =
        observation(
            row,
            EvidenceSource.BETA_PKTINFO,
            "kernel_socket",
            DetectionDomain.NETWORK_PATH_DIVERGENCE,
            "Packet-info capability checked",
            false,
            row.fields["ancillary_observed"] == "true",
            epochId,
            observedAtElapsedMs,
            emptyList(),
        )

    /**
     * This reuses the BETA_NETD_NETID source but uses its own independence group,
     * "kernel_routing", and the same table/oif rule as routeObservation.
     */
    internal fun extendedRouteObservation(
        row: ParsedBetaProbeRow,
        epochId: String,
        observedAtElapsedMs: Long,
    ): BetaObservation =
        observation(
            row,
            EvidenceSource.BETA_NETD_NETID,
            "kernel_routing",
            DetectionDomain.NETWORK_PATH_DIVERGENCE,
            "Selected route extended attributes collected",
            false,
            row.fields.containsKey("table") && row.fields.containsKey("oif"),
            epochId,
            observedAtElapsedMs,
            emptyList(),
        )

    /**
     * Never positive; it is negative once the monitor reports which groups it joined.
     */
    internal fun transitionObservation(row: ParsedBetaProbeRow, epochId: String, observedAtElapsedMs: Long): BetaObservation =
        observation(
            row,
            EvidenceSource.BETA_NETWORK_TRANSITION,
            "network_timeline",
            DetectionDomain.NETWORK_PATH_DIVERGENCE,
            "Kernel network transitions monitored",
            false,
            row.fields.containsKey("joined_groups"),
            epochId,
            observedAtElapsedMs,
            emptyList(),
        )

    /**
     * Shared builder: a non-AVAILABLE row is always INCONCLUSIVE, and otherwise positive takes
     * precedence over authoritativeNegative. Confidence depends only on positive: HIGH when it is
     * true, LOW otherwise.
     */
    private fun observation(
        row: ParsedBetaProbeRow,
        source: EvidenceSource,
        componentId: String,
        domain: DetectionDomain,
        summary: String,
        positive: Boolean,
        authoritativeNegative: Boolean,
        epochId: String,
        observedAtElapsedMs: Long,
        suppressionRules: List<BetaSuppressionRuleId>,
    ): BetaObservation {
        val polarity = when {
            row.availability != ProbeAvailability.AVAILABLE -> ObservationPolarity.INCONCLUSIVE
            positive -> ObservationPolarity.POSITIVE
            authoritativeNegative -> ObservationPolarity.AUTHORITATIVE_NEGATIVE
            else -> ObservationPolarity.INCONCLUSIVE
        }
        // Identifier-like fields are left out of the reported observation.
        val reportedFields = row.fields.filterKeys { key ->
            val lowered = key.lowercase(Locale.ROOT)
            // Matching is by case-insensitive substring. For example, "cookie_match" and
            // "netns_cookie" are dropped, but "bound_ifindex" is kept because it contains neither
            // "interface" nor "ifname".
            !lowered.contains("cookie") &&
                !lowered.contains("inode") &&
                !lowered.contains("interface") &&
                !lowered.contains("ifname")
        }
        // The check id gets the prefix "beta.", as in "beta.route_lookup". The summary pair is
        // added last, so it replaces any row field named "summary".
        return BetaObservation(
            checkId = "beta.${row.checkId}",
            source = source,
            availability = row.availability,
            polarity = polarity,
            authority = ObservationAuthority.KERNEL_QUERY,
            confidence = if (positive) EvidenceConfidence.HIGH else EvidenceConfidence.LOW,
            independenceGroup = componentId,
            detectionDomain = domain,
            facts = reportedFields + ("summary" to summary),
            suppressions = suppressionRules,
            observedAtElapsedMs = observedAtElapsedMs,
            networkEpochId = epochId,
        )
    }

    private fun unavailable(epochId: String, observedAtElapsedMs: Long): List<BetaObservation> =
        placeholder(ProbeAvailability.UNAVAILABLE, epochId, observedAtElapsedMs)

    private fun unsupported(epochId: String, observedAtElapsedMs: Long): List<BetaObservation> =
        placeholder(ProbeAvailability.UNSUPPORTED, epochId, observedAtElapsedMs)

    /**
     * With empty fields, every mapper's predicates are false, so all six placeholders come out
     * INCONCLUSIVE with LOW confidence and carry only the summary fact.
     */
    private fun placeholder(
        availability: ProbeAvailability,
        epochId: String,
        observedAtElapsedMs: Long,
    ): List<BetaObservation> = listOf(
        socketObservation(ParsedBetaProbeRow("socket_identity", availability, emptyMap()), epochId, observedAtElapsedMs),
        diagObservation(ParsedBetaProbeRow("inet_diag_cookie", availability, emptyMap()), epochId, observedAtElapsedMs),
        netdObservation(ParsedBetaProbeRow("netd_netid", availability, emptyMap()), epochId, observedAtElapsedMs),
        routeObservation(ParsedBetaProbeRow("route_lookup", availability, emptyMap()), epochId, observedAtElapsedMs),
        rulesObservation(ParsedBetaProbeRow("policy_rules", availability, emptyMap()), epochId, observedAtElapsedMs),
        addressObservation(ParsedBetaProbeRow("rtnl_address", availability, emptyMap()), epochId, observedAtElapsedMs),
    )
}
