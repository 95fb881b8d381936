/*
 * Rebuilds raw beta probe rows into a fixed, separator-delimited wire form and checks rows in that
 * form. sanitize re-parses each expected check with BetaProbeRowParser and keeps only its status
 * and allow-listed, character-filtered fields. validate accepts 1 to 8 rows, one per expected
 * check id, that parse without a malformed result.
 */
package com.wellelin.rknhardering.probe.privileged

import com.wellelin.rknhardering.model.ProbeAvailability
import com.wellelin.rknhardering.probe.BetaProbeRowParser

object PrivilegedProbeRows {
    /**
     * Field names sanitize may copy for each check id; an id absent here yields a row with only
     * check and status.
     */
    private val allowedFields: Map<String, Set<String>> = mapOf(
        "wireguard_genl" to setOf(
            "devices", "peers", "peers_with_handshake_or_counters", "rx_bytes", "tx_bytes", "interface_indexes",
        ),
        "ovpn_genl" to setOf(
            "family", "interfaces", "peers", "rx_bytes", "tx_bytes", "interface_indexes",
        ),
        "xfrm" to setOf(
            "states", "tunnel_states", "states_with_traffic", "nat_t_states", "classification",
        ),
        "cgroup_bpf" to setOf("attach_types", "programs"),
        "bpf_netd" to setOf("opened", "denied", "missing"),
        "netfilter_path" to setOf("table_messages", "scope"),
    )

    fun sanitize(rows: Array<String>, expectedCheckIds: List<String>): Array<String> {
        // Keeps at most 8 ids and cuts each row to 2048 chars, the same limits validate enforces.
        return expectedCheckIds.take(8).map { checkId ->
            val row = BetaProbeRowParser.parse(rows, checkId)
            buildString {
                append("beta_v1\u001Fcheck=").append(checkId)
                append("\u001Fstatus=").append(row.availability.toWireStatus())
                if (row.availability == ProbeAvailability.AVAILABLE) {
                    val fields = allowedFields[checkId].orEmpty()
                    // Sorting fixes field order, so the same input always yields the same row;
                    // absent or unsafe values are skipped, not treated as errors.
                    fields.sorted().forEach { name ->
                        val value = row.fields[name]?.takeIf { it.isSafeValue() }
                        if (value != null) {
                            append('\u001F').append(name).append('=').append(value)
                        }
                    }
                }
            }.take(2048)
        }.toTypedArray()
    }

    fun validate(rows: Array<String>, expectedCheckIds: Set<String>): Boolean {
        if (rows.isEmpty() || rows.size > 8) return false
        if (rows.any { it.length > 2048 }) return false

        val seen = rows
            .mapNotNull { row ->
                row.split('\u001F').firstOrNull { it.startsWith("check=") }?.substringAfter("check=")
            }
        // A row with no check= field drops out of seen, so the size mismatch rejects it; this also
        // keeps first() below from throwing.
        if (seen.size != rows.size) return false
        // The ids must match the expected set exactly, with no id repeated.
        if (seen.toSet() != expectedCheckIds || seen.size != seen.toSet().size) return false

        return rows.all { row ->
            val checkId = row.split('\u001F').first { it.startsWith("check=") }.substringAfter("check=")
            BetaProbeRowParser.parse(arrayOf(row), checkId).availability != ProbeAvailability.MALFORMED_RESPONSE
        }
    }

    private fun ProbeAvailability.toWireStatus(): String = when (this) {
        ProbeAvailability.AVAILABLE -> "available"
        ProbeAvailability.PERMISSION_DENIED -> "permission_denied"
        ProbeAvailability.UNSUPPORTED -> "unsupported"
        ProbeAvailability.UNAVAILABLE -> "unavailable"
        ProbeAvailability.TRUNCATED -> "truncated"
        ProbeAvailability.MALFORMED_RESPONSE -> "malformed_response"
        ProbeAvailability.RACE -> "race"
        ProbeAvailability.SKIPPED -> "skipped"
        ProbeAvailability.ERROR -> "error"
    }

    private fun String.isSafeValue(): Boolean {
        if (isEmpty() || length > 96) return false
        return all { it.isLetterOrDigit() || it in setOf('_', '-', '.', ',') }
    }
}
