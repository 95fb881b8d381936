package com.wellelin.rknhardering.model

/**
 * Фактор, участвовавший в verdict, и его источники evidence.
 */
data class VerdictParticipant(
    val factor: String,
    val evidenceSources: Set<EvidenceSource> = emptySet(),
)
