/*
 * The combined answer of one group of IP-echo endpoints, with every response kept.
 */
package com.wellelin.rknhardering.model

data class IpCheckerGroupResult(
    val name: String,
    val detected: Boolean,
    val summary: String,
    val detail: String,
    val responses: List<IpCheckerResponse>,
)
