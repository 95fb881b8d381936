package com.wellelin.rknhardering.customcheck.marketplace

/**
 * A profile published in the marketplace. official marks the project's own profiles, verified
 * those it has reviewed; downloads ranks the entries.
 */
data class MarketplaceEntry(
    val name: String,
    val author: String,
    val description: String,
    val official: Boolean = false,
    val verified: Boolean = false,
    val downloads: Int = 0,
)
