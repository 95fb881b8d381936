/*
 * Maps any throwable to an IP comparison result, not a category result, by passing it with the
 * stored context to the IP comparison fallback.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.model.IpComparisonResult

internal class VpnCheckRunnerRunIpComparisonDeferredClosure2x1x1(
    private val context: Context
) : (Throwable) -> IpComparisonResult {
    override fun invoke(it: Throwable): IpComparisonResult =
        VpnCheckRunner.Fallbacks.ipComparison(context, it)
}
