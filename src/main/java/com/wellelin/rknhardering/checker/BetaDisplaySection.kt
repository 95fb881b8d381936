/*
 * Holds one display group's findings, check ids and status for the result screen.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.model.Finding

data class BetaDisplaySection(
    val group: BetaDisplayGroup,
    val status: BetaGroupStatus,
    val findings: List<Finding>,
    val checkIds: List<String>,
) {
    /**
     * True for the OVERVIEW group whatever its status; any other section starts expanded only when
     * NEEDS_REVIEW, DETECTED or ERROR.
     */
    val initiallyExpanded: Boolean
        get() = group == BetaDisplayGroup.OVERVIEW || status in ATTENTION_STATUSES

    private companion object {
        val ATTENTION_STATUSES: Set<BetaGroupStatus> = setOf(
            BetaGroupStatus.NEEDS_REVIEW,
            BetaGroupStatus.DETECTED,
            BetaGroupStatus.ERROR,
        )
    }
}
