/*
 * Maps a failure in the GeoIP task to the fallback result built by Fallbacks.geoIp.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.model.CategoryResult

internal object VpnCheckRunnerRunGeoIpDeferredClosure2x1x1 : (Throwable) -> CategoryResult {
    override fun invoke(throwable: Throwable): CategoryResult {
        return VpnCheckRunner.Fallbacks.geoIp(throwable)
    }
}
