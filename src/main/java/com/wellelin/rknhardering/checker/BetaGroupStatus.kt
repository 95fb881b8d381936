/*
 * Group-level outcomes; NEEDS_REVIEW, DETECTED and ERROR make non-overview sections expand.
 */
package com.wellelin.rknhardering.checker

enum class BetaGroupStatus {
    CLEAN,
    INCONCLUSIVE,
    SKIPPED,
    NEEDS_REVIEW,
    DETECTED,
    ERROR,
}
