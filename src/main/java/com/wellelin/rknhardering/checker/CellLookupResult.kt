/*
 * Immutable outcome with an optional country code and coordinates plus a required summary.
 */
package com.wellelin.rknhardering.checker

internal data class CellLookupResult(
    val countryCode: String?,
    val latitude: Double?,
    val longitude: Double?,
    val summary: String,
)
