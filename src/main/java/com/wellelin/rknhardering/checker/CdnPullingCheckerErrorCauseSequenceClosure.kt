/*
 * Steps to an exception's cause, giving null when absent or self-referencing.
 */
package com.wellelin.rknhardering.checker

internal object CdnPullingCheckerErrorCauseSequenceClosure : (Throwable) -> Throwable? {
    override fun invoke(current: Throwable): Throwable? {
        return current.cause?.takeIf { it !== current }
    }
}
