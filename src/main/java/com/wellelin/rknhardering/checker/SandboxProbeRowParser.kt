/*
 * Parses sandbox probe rows by handing them to BetaProbeRowParser with the expected check id and a
 * fixed field count of 16.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.probe.BetaProbeRowParser
import com.wellelin.rknhardering.probe.ParsedBetaProbeRow

internal object SandboxProbeRowParser {
    fun parse(rows: Array<String>, expectedCheckId: String): ParsedBetaProbeRow {
        return BetaProbeRowParser.parse(
            rows = rows,
            expectedCheckId = expectedCheckId,
            expectedFieldCount = 16,
        )
    }
}
