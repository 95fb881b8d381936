/*
 * Maps any throwable to a category result through the location fallback; as an object it keeps no
 * state and needs no context.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.model.CategoryResult

internal object VpnCheckRunnerRunLocationDeferredClosure2x1x1 : (Throwable) -> CategoryResult {
    override fun invoke(it: Throwable): CategoryResult =
        VpnCheckRunner.Fallbacks.location(it)
}
