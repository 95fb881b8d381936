/*
 * Per-scope STUN result: elapsed milliseconds plus the target, responded and no-response counts.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.model.StunScope

internal data class StunScopeTiming(
    val scope: StunScope,
    val durationMs: Long,
    val targetCount: Int,
    val respondedCount: Int,
    val noResponseCount: Int,
)
