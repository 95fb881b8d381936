package com.wellelin.rknhardering.checker

/**
 * Passed as the cancellation handler where nothing needs releasing.
 */
internal object LocationSignalsCheckerResumeOnceClosure : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        // Nothing to clean up when a resumed continuation is cancelled.
    }
}
