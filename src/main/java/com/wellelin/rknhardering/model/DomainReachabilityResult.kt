/*
 * Aggregates domain responses into counts recomputed on each access. Skipped steps can leave a
 * response neither reachable nor blocked, so reachableCount plus blockedCount may be less than
 * totalCount.
 */
package com.wellelin.rknhardering.model

data class DomainReachabilityResult(
    val responses: List<DomainReachabilityResponse> = emptyList(),
) {
    val reachableCount: Int
        get() = responses.count { it.reachable }

    val blockedCount: Int
        get() = responses.count { it.blocked }

    val totalCount: Int
        get() = responses.size

    val hasBlocked: Boolean
        get() = blockedCount > 0

    val isEmpty: Boolean
        get() = responses.isEmpty()

    companion object {
        fun empty() = DomainReachabilityResult()
    }
}
