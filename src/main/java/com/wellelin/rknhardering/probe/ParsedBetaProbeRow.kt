package com.wellelin.rknhardering.probe

import com.wellelin.rknhardering.model.ProbeAvailability

/** One beta_v1 row as BetaProbeRowParser reads it: its check id, its status and its other key=value fields. */
data class ParsedBetaProbeRow(
    val checkId: String,
    val availability: ProbeAvailability,
    val fields: Map<String, String>,
)
