package com.wellelin.rknhardering.customcheck

/**
 * A named set of check settings; the active one shapes the scan and its id and name are kept in
 * the result.
 */
data class CustomCheckProfile(
    val id: String,
    val name: String,
    val checksConfig: ChecksConfig = ChecksConfig(),
)
