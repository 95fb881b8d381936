/*
 * Maps any throwable to a category result through the indirect-signs fallback; as an object it
 * holds no state and needs no context.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.model.CategoryResult

internal object VpnCheckRunnerRunIndirectDeferredClosure2x1x1 : (Throwable) -> CategoryResult {
    override fun invoke(it: Throwable): CategoryResult =
        VpnCheckRunner.Fallbacks.indirect(it)
}
