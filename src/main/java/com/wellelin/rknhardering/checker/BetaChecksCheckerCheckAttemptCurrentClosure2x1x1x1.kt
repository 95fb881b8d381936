/*
 * A predicate that accepts an observation only when its availability is in the given cacheable
 * set; an empty set rejects everything.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.model.BetaObservation
import com.wellelin.rknhardering.model.ProbeAvailability

internal class BetaChecksCheckerCheckAttemptCurrentClosure2x1x1x1(
    private val cacheable: Set<ProbeAvailability>,
) : (BetaObservation) -> Boolean {
    override fun invoke(observation: BetaObservation): Boolean = observation.availability in cacheable
}
