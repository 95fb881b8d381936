/*
 * Wraps the beta checks' category result with optional execution context, per-availability counts
 * and network epoch change data. The companion object builds the fixed disabled and error results.
 */
package com.wellelin.rknhardering.model

data class BetaCheckResult(
    val category: CategoryResult,
    val executionContext: ExecutionContextFacts? = null,
    val availabilitySummary: Map<ProbeAvailability, Int> = emptyMap(),
    val networkEpochChanges: Set<NetworkEpochChangeReason> = emptySet(),
    val networkEpochRetryCount: Int = 0
) {
    companion object {
        /**
         * Builds an empty result under the same category name: nothing detected, no findings, and
         * every other field at its default.
         */
        fun disabled(): BetaCheckResult {
            return BetaCheckResult(
                category = CategoryResult(
                    name = "β Бета-проверки",
                    detected = false,
                    findings = emptyList(),
                    maturity = EvidenceMaturity.BETA,
                ),
            )
        }

        /**
         * Wraps the given description in one error finding tagged beta.runner. The availability
         * summary counts exactly one ERROR, which matches that single finding.
         */
        fun error(description: String): BetaCheckResult {
            return BetaCheckResult(
                category = CategoryResult(
                    name = "β Бета-проверки",
                    detected = false,
                    findings = listOf(
                        Finding(
                            description = description,
                            isError = true,
                            maturity = EvidenceMaturity.BETA,
                            checkId = "beta.runner",
                            availability = ProbeAvailability.ERROR,
                        ),
                    ),
                    needsReview = false,
                    maturity = EvidenceMaturity.BETA,
                ),
                availabilitySummary = mapOf(ProbeAvailability.ERROR to 1),
            )
        }
    }
}
