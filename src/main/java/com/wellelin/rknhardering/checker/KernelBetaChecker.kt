/*
 * Turns rows reported by kernel probes into `BetaObservation` records for VPN and packet-policy
 * checks. The TUN descriptor probe runs here through `NativeSignsBridge`, while WireGuard, OVPN,
 * XFRM and BPF/netfilter results arrive already collected as `PrivilegedProbeResult` values. Each
 * result becomes a `ParsedBetaProbeRow`, and a per-check function decides whether that row is
 * positive or clean. The shared `observation` builder then sets polarity, strips identifying
 * fields and adds a localized summary. For WireGuard and OVPN, callers take a counter sample
 * before and after a canary transfer and pass both to the delta functions, which record whether
 * the counters moved.
 */
package com.wellelin.rknhardering.checker

import android.content.Context

import com.wellelin.rknhardering.R
import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.model.BetaObservation
import com.wellelin.rknhardering.model.BetaSuppressionRuleId
import com.wellelin.rknhardering.model.DetectionDomain
import com.wellelin.rknhardering.model.EvidenceConfidence
import com.wellelin.rknhardering.model.EvidenceSource
import com.wellelin.rknhardering.model.ObservationAuthority
import com.wellelin.rknhardering.model.ObservationPolarity
import com.wellelin.rknhardering.model.ProbeAvailability
import com.wellelin.rknhardering.probe.BetaProbeRowParser
import com.wellelin.rknhardering.probe.NativeSignsBridge
import com.wellelin.rknhardering.probe.ParsedBetaProbeRow
import com.wellelin.rknhardering.probe.privileged.PrivilegedProbeKind
import com.wellelin.rknhardering.probe.privileged.PrivilegedProbeResult

object KernelBetaChecker {

    /**
     * Byte counters from one WireGuard probe row, plus the row itself so its availability can be
     * checked later; an absent or unparsable counter is stored as 0.
     */
    data class WireGuardCounterSample(
        val row: ParsedBetaProbeRow,
        val rxBytes: Long,
        val txBytes: Long,
    )

    data class OvpnCounterSample(
        val row: ParsedBetaProbeRow,
        val rxBytes: Long,
        val txBytes: Long,
    )

    /**
     * Loads the native library on demand, then runs the TUN descriptor probe; an unloaded library
     * gives an UNAVAILABLE row and so an inconclusive observation.
     */
    fun checkTunOnly(
        context: Context,
        epochId: String,
        at: Long,
        executionContext: ScanExecutionContext,
    ): BetaObservation {
        NativeSignsBridge.initIfNeeded()
        if (!NativeSignsBridge.isLibraryLoaded()) {
            return tunObservation(context, unavailableRow("tun_fd"), epochId = epochId, at = at)
        }
        /**
         * Stops before the native call if the scan was cancelled; the same cancellation signal is
         * also passed into the probe itself.
         */
        executionContext.throwIfCancelled()
        return tunObservation(
            context = context,
            row = parse(NativeSignsBridge.betaTunFdProbe(executionContext.cancellationSignal), "tun_fd"),
            epochId = epochId,
            at = at,
        )
    }

    /**
     * Emits observations only for the probe kinds present in the map, in the fixed order
     * WireGuard, OVPN, XFRM, then BPF/netfilter.
     */
    fun privilegedObservations(
        context: Context,
        results: Map<PrivilegedProbeKind, PrivilegedProbeResult>,
        epochId: String,
        at: Long,
    ): List<BetaObservation> = buildList {
        results[PrivilegedProbeKind.WIREGUARD]?.let { add(wireGuardObservation(context, privilegedRow(it, "wireguard_genl"), epochId, at)) }
        results[PrivilegedProbeKind.OVPN]?.let { add(ovpnObservation(context, privilegedRow(it, "ovpn_genl"), epochId, at)) }
        results[PrivilegedProbeKind.XFRM]?.let { add(xfrmObservation(context, privilegedRow(it, "xfrm"), epochId, at)) }
        // One BPF_NETFILTER result is parsed three times under three check ids, so it yields three
        // observations.
        results[PrivilegedProbeKind.BPF_NETFILTER]?.let { result ->
            add(contextObservation(context, privilegedRow(result, "cgroup_bpf"), "beta.cgroup_bpf", epochId, at))
            add(contextObservation(context, privilegedRow(result, "bpf_netd"), "beta.bpf_netd", epochId, at))
            add(contextObservation(context, privilegedRow(result, "netfilter_path"), "beta.netfilter_path", epochId, at))
        }
    }

    /**
     * Meant to be called once before and once after a canary transfer; the two samples feed
     * `wireGuardDeltaObservation`.
     */
    fun wireGuardSample(result: PrivilegedProbeResult): WireGuardCounterSample {
        val row = privilegedRow(result, "wireguard_genl")
        return WireGuardCounterSample(row, row.fields.readLong("rx_bytes"), row.fields.readLong("tx_bytes"))
    }

    fun ovpnSample(result: PrivilegedProbeResult): OvpnCounterSample {
        val row = privilegedRow(result, "ovpn_genl")
        return OvpnCounterSample(row, row.fields.readLong("rx_bytes"), row.fields.readLong("tx_bytes"))
    }

    fun wireGuardDeltaObservation(
        context: Context,
        before: WireGuardCounterSample,
        after: WireGuardCounterSample,
        canaryTransferred: Boolean,
        expectedInterfaceIndex: Int?,
        epochId: String,
        at: Long,
    ): BetaObservation {
        // Matches by exact integer after splitting on commas: with "3,7" and expected 7 this
        // matches, but " 7" with a leading space parses to null and does not match; a null
        // expected index never matches.
        val interfaceMatched = expectedInterfaceIndex != null &&
            after.row.fields["interface_indexes"]?.split(',')?.any { it.toIntOrNull() == expectedInterfaceIndex } == true
        // Both samples must be AVAILABLE, so a failed probe that reads as 0/0 counters cannot fake
        // growth. Example: before rx 100 tx 50, after rx 100 tx 60 gives true, provided the canary
        // ran and the interface matched.
        val delta = canaryTransferred &&
            interfaceMatched &&
            after.row.availability == com.wellelin.rknhardering.model.ProbeAvailability.AVAILABLE &&
            before.row.availability == com.wellelin.rknhardering.model.ProbeAvailability.AVAILABLE &&
            (after.rxBytes > before.rxBytes || after.txBytes > before.txBytes)
        // The verdict travels as a string field so that `wireGuardObservation` can read it the
        // same way as a plain probe row.
        val row = after.row.copy(
            fields = after.row.fields + mapOf("causal_counter_delta" to delta.toString()),
        )
        return wireGuardObservation(context, row, epochId, at)
    }

    /**
     * Same delta rule as the WireGuard variant, applied to OVPN counters and passed to
     * `ovpnObservation`.
     */
    fun ovpnDeltaObservation(
        context: Context,
        before: OvpnCounterSample,
        after: OvpnCounterSample,
        canaryTransferred: Boolean,
        expectedInterfaceIndex: Int?,
        epochId: String,
        at: Long,
    ): BetaObservation {
        val interfaceMatched = expectedInterfaceIndex != null &&
            after.row.fields["interface_indexes"]?.split(',')?.any { it.toIntOrNull() == expectedInterfaceIndex } == true
        val delta = canaryTransferred &&
            interfaceMatched &&
            after.row.availability == com.wellelin.rknhardering.model.ProbeAvailability.AVAILABLE &&
            before.row.availability == com.wellelin.rknhardering.model.ProbeAvailability.AVAILABLE &&
            (after.rxBytes > before.rxBytes || after.txBytes > before.txBytes)
        val row = after.row.copy(
            fields = after.row.fields + mapOf("causal_counter_delta" to delta.toString()),
        )
        return ovpnObservation(context, row, epochId, at)
    }

    internal fun wireGuardObservation(context: Context, row: ParsedBetaProbeRow, epochId: String, at: Long): BetaObservation {
        // Positive needs both a counter delta and at least one peer with a handshake or counters.
        // Clean treats a missing `devices` or `peers` value as 0, so a row lacking either field
        // counts as clean. Confidence is HIGH whenever the delta flag is true, even if no peer
        // qualifies.
        val active = row.fields["causal_counter_delta"] == "true" && row.fields.readLong("peers_with_handshake_or_counters") > 0L
        return observation(
            context = context,
            row = row,
            checkId = "beta.wireguard_genl",
            source = EvidenceSource.BETA_WIREGUARD_GENL,
            subjectKey = "kernel_vpn",
            domain = DetectionDomain.VPN_OR_PROXY,
            positive = active,
            clean = row.fields.readLong("devices") == 0L || row.fields.readLong("peers") == 0L,
            confidence = if (row.fields["causal_counter_delta"] == "true") EvidenceConfidence.HIGH else EvidenceConfidence.LOW,
            epochId = epochId,
            at = at,
            suppressionRuleIds = if (row.fields["causal_counter_delta"] == "true") listOf(BetaSuppressionRuleId.INSUFFICIENT_REPETITIONS) else emptyList(),
        )
    }

    /**
     * Positive when the counter delta is true and `peers` is above 0. A true delta sets HIGH
     * confidence and the INSUFFICIENT_REPETITIONS suppression.
     */
    internal fun ovpnObservation(context: Context, row: ParsedBetaProbeRow, epochId: String, at: Long): BetaObservation {
        return observation(
            context = context,
            row = row,
            checkId = "beta.ovpn_genl",
            source = EvidenceSource.BETA_OVPN_GENL,
            subjectKey = "kernel_vpn",
            domain = DetectionDomain.VPN_OR_PROXY,
            positive = row.fields["causal_counter_delta"] == "true" && row.fields.readLong("peers") > 0L,
            // Clean only when the probe ran and counted no interface; a missing count is no answer.
            clean = row.fields["interfaces"]?.toLongOrNull() == 0L,
            confidence = if (row.fields["causal_counter_delta"] == "true") EvidenceConfidence.HIGH else EvidenceConfidence.LOW,
            epochId = epochId,
            at = at,
            suppressionRuleIds = if (row.fields["causal_counter_delta"] == "true") listOf(BetaSuppressionRuleId.INSUFFICIENT_REPETITIONS) else emptyList(),
        )
    }

    internal fun xfrmObservation(context: Context, row: ParsedBetaProbeRow, epochId: String, at: Long): BetaObservation {
        val classification = row.fields["classification"].orEmpty()
        // A missing classification becomes "" and so is neither positive nor clean, which gives an
        // inconclusive result. "system_ims" is also neither, but it adds the IMS suppression.
        val positive = classification == "unknown_ipsec" && row.fields["causal_counter_delta"] == "true"
        return observation(
            context = context,
            row = row,
            checkId = "beta.xfrm",
            source = EvidenceSource.BETA_XFRM,
            subjectKey = "kernel_ipsec",
            domain = DetectionDomain.VPN_OR_PROXY,
            positive = positive,
            clean = classification == "none",
            confidence = if (positive) EvidenceConfidence.MEDIUM else EvidenceConfidence.LOW,
            epochId = epochId,
            at = at,
            suppressionRuleIds = if (classification == "system_ims") listOf(BetaSuppressionRuleId.IMS_OR_EIMS_CONTEXT) else emptyList(),
        )
    }

    internal fun tunObservation(context: Context, row: ParsedBetaProbeRow, epochId: String, at: Long): BetaObservation {
        // Clean needs proof that some descriptors were inspected; `inspected` 0 with `tun_fds` 0
        // stays inconclusive.
        val count = row.fields.readLong("tun_fds")
        return observation(
            context = context,
            row = row,
            checkId = "beta.tun_fd",
            source = EvidenceSource.BETA_TUN_FD,
            subjectKey = "process_fd",
            domain = DetectionDomain.VPN_OR_PROXY,
            positive = count > 0L,
            clean = row.fields.readLong("inspected") > 0L && count == 0L,
            confidence = if (count > 0L) EvidenceConfidence.HIGH else EvidenceConfidence.LOW,
            epochId = epochId,
            at = at,
        )
    }

    /**
     * Context probes can never be positive. Any AVAILABLE row is an authoritative negative, and
     * the summary comes from the generic policy string because these check ids fall to the `else`
     * branch.
     */
    private fun contextObservation(context: Context, row: ParsedBetaProbeRow, checkId: String, epochId: String, at: Long): BetaObservation {
        return observation(
            context = context,
            row = row,
            checkId = checkId,
            source = EvidenceSource.BETA_BPF_NETFILTER,
            subjectKey = "packet_policy",
            domain = DetectionDomain.NETWORK_PATH_DIVERGENCE,
            positive = false,
            clean = row.availability == com.wellelin.rknhardering.model.ProbeAvailability.AVAILABLE,
            confidence = EvidenceConfidence.LOW,
            epochId = epochId,
            at = at,
        )
    }

    private fun observation(
        context: Context,
        row: ParsedBetaProbeRow,
        checkId: String,
        source: EvidenceSource,
        subjectKey: String,
        domain: DetectionDomain,
        positive: Boolean,
        clean: Boolean,
        confidence: EvidenceConfidence,
        epochId: String,
        at: Long,
        suppressionRuleIds: List<BetaSuppressionRuleId> = emptyList(),
    ): BetaObservation {
        // Availability is checked first, so an unavailable row is inconclusive even if positive or
        // clean were computed as true. Positive wins over clean when both hold.
        val polarity = when {
            row.availability != ProbeAvailability.AVAILABLE -> ObservationPolarity.INCONCLUSIVE
            positive -> ObservationPolarity.POSITIVE
            clean -> ObservationPolarity.AUTHORITATIVE_NEGATIVE
            else -> ObservationPolarity.INCONCLUSIVE
        }
        // Every observation carries KERNEL_QUERY authority. The subject key doubles as the
        // independence group, so WireGuard and OVPN share "kernel_vpn".
        return BetaObservation(
            checkId = checkId,
            source = source,
            availability = row.availability,
            polarity = polarity,
            authority = ObservationAuthority.KERNEL_QUERY,
            confidence = confidence,
            independenceGroup = subjectKey,
            detectionDomain = domain,
            // Identifying fields (cookies, inodes, interface names) are kept out of the metadata.
            facts = row.fields.filterKeys { key ->
                val normalizedKey = key.lowercase()
                "cookie" !in normalizedKey &&
                    "inode" !in normalizedKey &&
                    "interface" !in normalizedKey &&
                    "ifname" !in normalizedKey
            } + ("summary" to context.getString(summaryResource(checkId, positive))),
            suppressions = suppressionRuleIds,
            observedAtElapsedMs = at,
            networkEpochId = epochId,
        )
    }

    private fun parse(rows: Array<String>, checkId: String): ParsedBetaProbeRow {
        return BetaProbeRowParser.parse(rows, checkId)
    }

    /**
     * Every non-Available result becomes a row with empty fields, so all counters read as 0 and
     * polarity becomes inconclusive through the availability check.
     */
    private fun privilegedRow(result: PrivilegedProbeResult, checkId: String): ParsedBetaProbeRow = when (result) {
        is PrivilegedProbeResult.Available -> parse(result.rows, checkId)
        is PrivilegedProbeResult.PermissionDenied -> ParsedBetaProbeRow(checkId, com.wellelin.rknhardering.model.ProbeAvailability.PERMISSION_DENIED, emptyMap())
        is PrivilegedProbeResult.MalformedResponse -> ParsedBetaProbeRow(checkId, com.wellelin.rknhardering.model.ProbeAvailability.MALFORMED_RESPONSE, emptyMap())
        is PrivilegedProbeResult.Unavailable -> unavailableRow(checkId)
        // Disabled is matched as a value rather than with `is`, and it maps to SKIPPED.
        PrivilegedProbeResult.Disabled -> ParsedBetaProbeRow(checkId, com.wellelin.rknhardering.model.ProbeAvailability.SKIPPED, emptyMap())
    }

    private fun unavailableRow(checkId: String): ParsedBetaProbeRow {
        return ParsedBetaProbeRow(
            checkId = checkId,
            availability = ProbeAvailability.UNAVAILABLE,
            fields = emptyMap(),
        )
    }

    /**
     * Returns 0 for a missing or non-numeric value, so callers cannot tell an absent count from a
     * real zero.
     */
    private fun Map<String, String>.readLong(key: String): Long {
        return get(key)?.toLongOrNull() ?: 0L
    }

    /**
     * Picks the "active" string only for a positive result on one of the four known checks; any
     * other id gets the policy string.
     */
    private fun summaryResource(checkId: String, positive: Boolean): Int {
        return when (checkId) {
            "beta.wireguard_genl" -> if (positive) R.string.beta_kernel_wireguard_active else R.string.beta_kernel_wireguard_checked
            "beta.ovpn_genl" -> if (positive) R.string.beta_kernel_ovpn_active else R.string.beta_kernel_ovpn_checked
            "beta.xfrm" -> if (positive) R.string.beta_kernel_xfrm_active else R.string.beta_kernel_xfrm_checked
            "beta.tun_fd" -> if (positive) R.string.beta_kernel_tun_active else R.string.beta_kernel_tun_checked
            else -> R.string.beta_kernel_policy_checked
        }
    }

}
