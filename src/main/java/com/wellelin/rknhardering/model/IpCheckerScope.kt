/*
 * Whether an IP-echo endpoint counts as Russian or non-Russian.
 */
package com.wellelin.rknhardering.model

enum class IpCheckerScope {
    RU,
    NON_RU,
}
