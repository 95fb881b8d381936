package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.probe.OperatorWhitelistProbeResult

// A failed operator whitelist probe yields no result.
internal object VpnCheckRunnerRunOperatorWhitelistDeferredClosure2x1x1 : (Throwable) -> OperatorWhitelistProbeResult? {
    override fun invoke(it: Throwable): OperatorWhitelistProbeResult? = null
}
