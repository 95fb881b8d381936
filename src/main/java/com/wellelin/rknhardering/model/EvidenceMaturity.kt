package com.wellelin.rknhardering.model

/**
 * STABLE is the default for the regular checks; BETA marks experimental results, which are shown
 * with the beta marker and weigh on the verdict only through rule R2.
 */
enum class EvidenceMaturity {
    STABLE,
    BETA,
}
