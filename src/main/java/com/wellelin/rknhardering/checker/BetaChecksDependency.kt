/*
 * Contract for a suspending check that turns a request into a BetaCheckResult.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.model.BetaCheckResult

interface BetaChecksDependency {
    suspend fun check(request: BetaChecksRequest): BetaCheckResult
}
