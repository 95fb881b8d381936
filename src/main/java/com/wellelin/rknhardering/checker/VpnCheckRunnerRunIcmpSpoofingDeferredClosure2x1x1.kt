/*
 * Maps any throwable to a category result by handing it, together with the stored context, to the
 * ICMP fallback in VpnCheckRunner.Fallbacks.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.model.CategoryResult

internal class VpnCheckRunnerRunIcmpSpoofingDeferredClosure2x1x1(
    private val context: Context
) : (Throwable) -> CategoryResult {
    override fun invoke(it: Throwable): CategoryResult =
        VpnCheckRunner.Fallbacks.icmp(context, it)
}
