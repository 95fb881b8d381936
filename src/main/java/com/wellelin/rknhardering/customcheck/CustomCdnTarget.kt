/*
 * A user's CDN target: URL, response mapping and enabled switch.
 */
package com.wellelin.rknhardering.customcheck

data class CustomCdnTarget(
    val label: String,
    val url: String,
    val responseMapping: ResponseMapping,
    val enabled: Boolean = true,
)
