/*
 * Maps a failure in the domain reachability task to the fallback result from
 * Fallbacks.domainReachability.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.model.DomainReachabilityResult

internal object VpnCheckRunnerRunDomainReachabilityDeferredClosure2x1x1 : (Throwable) -> DomainReachabilityResult {
    override fun invoke(throwable: Throwable): DomainReachabilityResult {
        return VpnCheckRunner.Fallbacks.domainReachability(throwable)
    }
}
