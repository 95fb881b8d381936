/*
 * Groups an execution-context check's outcome: the gathered facts, the resulting beta observation,
 * and the hidden probe's availability.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.model.BetaObservation
import com.wellelin.rknhardering.model.ExecutionContextFacts
import com.wellelin.rknhardering.model.ProbeAvailability

data class ExecutionContextCheckResult(
    val facts: ExecutionContextFacts,
    val observation: BetaObservation,
    val hiddenAvailability: ProbeAvailability,
)
