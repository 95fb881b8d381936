/*
 * Runs the IP comparison check as a suspending function of a coroutine scope, yielding an
 * IpComparisonResult from the stored context and the resolver and IP comparison settings.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.model.IpComparisonResult
import kotlinx.coroutines.CoroutineScope

internal class VpnCheckRunnerRunIpComparisonDeferredClosure2x1x2(
    private val dependencies: VpnCheckRunner.Dependencies,
    private val context: Context,
    private val settings: CheckSettings
) : suspend (CoroutineScope) -> IpComparisonResult {
    /**
     * The scope is ignored; the two settings fields are read at call time.
     */
    override suspend fun invoke(scope: CoroutineScope): IpComparisonResult = dependencies.ipComparisonCheck(
        context,
        settings.resolverConfig,
        settings.ipComparison
    )
}
