/*
 * Turns a failure in the CDN pulling task into the fallback result from Fallbacks.cdn.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.model.CdnPullingResult

internal object VpnCheckRunnerRunCdnPullingDeferredClosure2x1x1 : (Throwable) -> CdnPullingResult {
    override fun invoke(throwable: Throwable): CdnPullingResult = VpnCheckRunner.Fallbacks.cdn(throwable)
}
