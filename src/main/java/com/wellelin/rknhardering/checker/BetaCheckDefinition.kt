/*
 * Read-only metadata for one beta check; expectedAuthority defaults to null and hardAuthorities to
 * an empty set, so callers may omit either, and generated equality compares every field.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.model.DetectionDomain
import com.wellelin.rknhardering.model.EvidenceSource
import com.wellelin.rknhardering.model.ObservationAuthority

data class BetaCheckDefinition(
    val checkId: String,
    val source: EvidenceSource,
    val detectionDomain: DetectionDomain,
    val independenceGroup: String,
    val displayGroup: BetaDisplayGroup,
    val expectedAuthority: ObservationAuthority? = null,
    val hardAuthorities: Set<ObservationAuthority> = emptySet(),
)
