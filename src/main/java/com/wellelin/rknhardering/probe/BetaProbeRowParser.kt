/*
 * Turns raw probe output rows into a ParsedBetaProbeRow for one expected check id. Empty input
 * gives UNAVAILABLE and oversized input gives TRUNCATED. Otherwise exactly one row must carry
 * check=<id>; it is split on the unit separator into an ordered key-value payload. Any structural
 * fault yields MALFORMED_RESPONSE with an empty payload, and a sound row gets its availability
 * from the status field.
 */
package com.wellelin.rknhardering.probe

import com.wellelin.rknhardering.model.ProbeAvailability

internal object BetaProbeRowParser {
    private const val MAX_ROWS = 32
    private const val MAX_TOTAL_CHARS = 16 * 1024
    private const val MAX_FIELDS = 64
    private const val PREFIX = "beta_v1"

    fun parse(
        rows: Array<String>,
        expectedCheckId: String,
        maxRows: Int = MAX_ROWS,
        expectedFieldCount: Int = MAX_FIELDS,
    ): ParsedBetaProbeRow {
        if (rows.isEmpty()) {
            return unavailable(expectedCheckId)
        }
        val truncatedByCount = rows.size > maxRows
        // Lengths are summed in chars, so the cap is 16384 chars across all rows together.
        val truncatedByBytes = rows.sumOf { it.length } > MAX_TOTAL_CHARS
        if (truncatedByCount || truncatedByBytes) {
            return ParsedBetaProbeRow(expectedCheckId, ProbeAvailability.TRUNCATED, emptyMap())
        }

        // Fields within a row are separated by the ASCII unit separator.
        val matchingRows = rows.filter { row ->
            row.split('\u001F').any { it == "check=$expectedCheckId" }
        }
        // Both no match and several matches land here, e.g. two rows each holding check=dns.
        if (matchingRows.size != 1) {
            return ParsedBetaProbeRow(expectedCheckId, ProbeAvailability.MALFORMED_RESPONSE, emptyMap())
        }
        val fields = matchingRows.single().split('\u001F')
        // The prefix is not counted as a field.
        if (fields.firstOrNull() != PREFIX || fields.size > expectedFieldCount + 1) {
            // Reached when the first element is not beta_v1 or, with the default 64, when the
            // split gives 66 or more elements.
            return ParsedBetaProbeRow(expectedCheckId, ProbeAvailability.MALFORMED_RESPONSE, emptyMap())
        }

        val payload = linkedMapOf<String, String>()
        fields.drop(1).forEach { field ->
            val separator = field.indexOf('=')
            // Rejects an empty key ("=x", index 0), a field with no '=' (-1) and an empty value
            // ("k="); a value may itself contain '='.
            if (separator <= 0 || separator == field.lastIndex) {
                return ParsedBetaProbeRow(expectedCheckId, ProbeAvailability.MALFORMED_RESPONSE, emptyMap())
            }
            // put returns the previous value, so a repeated key fails the whole row.
            if (payload.put(field.substring(0, separator), field.substring(separator + 1)) != null) {
                return ParsedBetaProbeRow(expectedCheckId, ProbeAvailability.MALFORMED_RESPONSE, emptyMap())
            }
        }

        if (payload["check"] != expectedCheckId) {
            return ParsedBetaProbeRow(expectedCheckId, ProbeAvailability.MALFORMED_RESPONSE, emptyMap())
        }
        // A missing or unknown status becomes MALFORMED_RESPONSE, yet the parsed payload is still
        // returned.
        val status = when (payload["status"]) {
            "malformed_response" -> ProbeAvailability.MALFORMED_RESPONSE
            "available" -> ProbeAvailability.AVAILABLE
            "unavailable" -> ProbeAvailability.UNAVAILABLE
            "race" -> ProbeAvailability.RACE
            "unsupported" -> ProbeAvailability.UNSUPPORTED
            "error" -> ProbeAvailability.ERROR
            "permission_denied" -> ProbeAvailability.PERMISSION_DENIED
            "truncated" -> ProbeAvailability.TRUNCATED
            "skipped" -> ProbeAvailability.SKIPPED
            else -> ProbeAvailability.MALFORMED_RESPONSE
        }
        return ParsedBetaProbeRow(expectedCheckId, status, payload)
    }

    private fun unavailable(checkId: String): ParsedBetaProbeRow {
        return ParsedBetaProbeRow(checkId, ProbeAvailability.UNAVAILABLE, emptyMap())
    }
}
