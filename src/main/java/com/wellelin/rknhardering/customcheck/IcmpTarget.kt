package com.wellelin.rknhardering.customcheck

/**
 * A control target is one that should answer normally; the others are expected to be blocked.
 */
data class IcmpTarget(
    val host: String,
    val label: String? = null,
    val isControl: Boolean = false,
)
