/*
 * Names three reasons that can be attached to a local proxy summary.
 */
package com.wellelin.rknhardering.model

enum class LocalProxySummaryReason {
    CONFIRMED_BYPASS,
    FIRST_WITH_PROXY_IP,
    FIRST_DISCOVERED
}
