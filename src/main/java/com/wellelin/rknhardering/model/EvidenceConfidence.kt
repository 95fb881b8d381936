package com.wellelin.rknhardering.model

/**
 * Confidence level for a piece of evidence.
 */
enum class EvidenceConfidence {
    /**
     * Declared from weakest to strongest, so ordinal comparison follows confidence.
     */
    LOW,
    MEDIUM,
    HIGH
}
