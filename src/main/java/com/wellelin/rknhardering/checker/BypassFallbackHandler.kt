/*
 * Adapts the runner's bypass fallback into a function object that turns a failure into a bypass
 * result.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.model.BypassResult

internal object BypassFallbackHandler : (Throwable) -> BypassResult {
    override operator fun invoke(it: Throwable): BypassResult = VpnCheckRunner.Fallbacks.bypass(it)
}
