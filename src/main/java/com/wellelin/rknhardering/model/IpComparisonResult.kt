package com.wellelin.rknhardering.model

/**
 * The public IPs that Russian and foreign IP-echo services see. detected: the two groups see
 * different addresses; hasError: too few answers to compare.
 */
data class IpComparisonResult(
    val detected: Boolean,
    val needsReview: Boolean,
    val hasError: Boolean,
    val summary: String,
    val ruGroup: IpCheckerGroupResult,
    val nonRuGroup: IpCheckerGroupResult,
)
