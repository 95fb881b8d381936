package com.wellelin.rknhardering.model

/**
 * STUN target groups; the declaration order is the order in which scopes are probed and shown.
 */
enum class StunScope {
    GLOBAL,
    RU,
}
