/*
 * Buckets beta-check findings into display sections, one per display group that has findings, in
 * the group enum's declaration order. Each section gets a status from a fixed precedence over its
 * findings' flags.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.model.Finding
import com.wellelin.rknhardering.model.ProbeAvailability

object BetaChecksGrouping {
    /**
     * Availabilities that turn an otherwise quiet group inconclusive instead of clean; SKIPPED
     * only matters here when some findings in the group are not skipped.
     */
    private val INCONCLUSIVE_AVAILABILITIES = setOf(
        ProbeAvailability.UNSUPPORTED,
        ProbeAvailability.PERMISSION_DENIED,
        ProbeAvailability.UNAVAILABLE,
        ProbeAvailability.ERROR,
        ProbeAvailability.SKIPPED,
        ProbeAvailability.RACE,
        ProbeAvailability.MALFORMED_RESPONSE,
        ProbeAvailability.TRUNCATED,
    )

    fun sections(findings: List<Finding>): List<BetaDisplaySection> {
        val grouped = findings.groupBy { BetaCheckRegistry.displayGroup(it.checkId) }
        return BetaDisplayGroup.entries.mapNotNull { group ->
            val groupFindings = grouped[group].orEmpty()
            if (groupFindings.isEmpty()) return@mapNotNull null
            BetaDisplaySection(
                group = group,
                status = status(group, groupFindings),
                findings = groupFindings,
                checkIds = groupFindings.mapNotNull { it.checkId }.distinct(),
            )
        }
    }

    /**
     * Order sets precedence: one errored finding makes the whole group ERROR even if others are
     * detected.
     */
    fun status(group: BetaDisplayGroup, findings: List<Finding>): BetaGroupStatus {
        return when {
            findings.any { it.isError } -> BetaGroupStatus.ERROR
            findings.any { it.detected } -> BetaGroupStatus.DETECTED
            findings.any { it.needsReview } -> BetaGroupStatus.NEEDS_REVIEW
            findings.isNotEmpty() && findings.all { it.availability == ProbeAvailability.SKIPPED } -> BetaGroupStatus.SKIPPED
            // A hook-timing group that passes none of the checks above is never reported CLEAN.
            group == BetaDisplayGroup.HOOK_TIMING -> BetaGroupStatus.INCONCLUSIVE
            findings.any { it.availability in INCONCLUSIVE_AVAILABILITIES } -> BetaGroupStatus.INCONCLUSIVE
            else -> BetaGroupStatus.CLEAN
        }
    }
}
