package com.wellelin.rknhardering.model

/**
 * Правило, породившее текущий verdict.
 * [code] — короткий идентификатор правила (правило R2 → "R2", и т.п.).
 */
enum class VerdictRuleCode(val code: String) {
    /**
     * Several constants share one code, so code cannot map back to a single constant.
     */
    R1_HARD_BYPASS("R1"),
    R2_BETA_EVIDENCE("R2"),
    R3_PROBE_TARGET_DIVERGENCE("R3"),
    R3_PROBE_TARGET_DIRECT_DIVERGENCE("R3"),
    R3_CROSS_CHANNEL_MISMATCH("R3"),
    R4_LOCATION_GEO_CONFLICT("R4"),
    R4_HOSTING_REVIEW("R4"),
    R5_MATRIX("R5"),
    R6_FALLBACK("R6"),
    /**
     * Uses "unknown" rather than an R-number, so it never collides with real rule codes.
     */
    UNSPECIFIED("unknown"),
}
