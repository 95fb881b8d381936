/*
 * Marks a custom IP endpoint as a Russian or non-Russian checker.
 */
package com.wellelin.rknhardering.customcheck

enum class EndpointScope {
    RU,
    NON_RU,
}
