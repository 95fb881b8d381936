package com.wellelin.rknhardering.model

/**
 * One "what we found" line of the verdict narrative.
 */
data class NarrativeRow(
    val label: String,
    val value: String,
)
