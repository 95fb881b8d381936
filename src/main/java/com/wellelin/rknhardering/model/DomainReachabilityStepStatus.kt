/*
 * Outcome of one reachability step; SKIPPED is treated as neither success nor failure.
 */
package com.wellelin.rknhardering.model

enum class DomainReachabilityStepStatus {
    OK,
    FAILED,
    SKIPPED,
}
