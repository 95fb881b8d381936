/*
 * Immutable description of one sandbox probe: its check id, evidence source, observation
 * authority, group, detection domain and a set of field-name strings.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.model.DetectionDomain
import com.wellelin.rknhardering.model.EvidenceSource
import com.wellelin.rknhardering.model.ObservationAuthority

internal data class SandboxProbeDefinition(
    val checkId: String,
    val source: EvidenceSource,
    val authority: ObservationAuthority,
    val group: String,
    val domain: DetectionDomain,
    val completeFields: Set<String>,
)
