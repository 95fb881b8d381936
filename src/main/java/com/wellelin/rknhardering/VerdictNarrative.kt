/*
 * An immutable holder for a verdict's explanation, exposure status, three row lists and an
 * optional roaming note, which defaults to null.
 */
package com.wellelin.rknhardering

data class VerdictNarrative(
    val explanation: String,
    val exposureStatus: ExposureStatus,
    val meaningRows: List<String>,
    val discoveredRows: List<NarrativeRow>,
    val reasonRows: List<String>,
    val homeRoutedRoamingNote: String? = null,
)
