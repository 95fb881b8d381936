/*
 * Maps any throwable to a category result by passing it to the native_ fallback; as an object it
 * keeps no state.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.model.CategoryResult

internal object VpnCheckRunnerRunNativeDeferredClosure2x1x1 : (Throwable) -> CategoryResult {
    override fun invoke(it: Throwable): CategoryResult =
        VpnCheckRunner.Fallbacks.native_(it)
}
