package com.wellelin.rknhardering.customcheck

/**
 * expectedLocation "RU" puts the target in the home group; anything else is foreign.
 */
data class RttTarget(
    val host: String,
    val expectedLocation: String,
)
