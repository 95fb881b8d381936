/*
 * Runs the beta checks as one scan step by packing the context, beta settings, resolver config,
 * network-request switch and scan execution context into a request for the injected beta checker.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.model.BetaCheckResult
import kotlinx.coroutines.CoroutineScope

internal class BetaChecksStep(
    private val dependencies: VpnCheckRunner.Dependencies,
    private val context: Context,
    private val settings: CheckSettings,
    private val executionContext: ScanExecutionContext,
) : suspend (CoroutineScope) -> BetaCheckResult {
    /**
     * The scope argument is unused; the result is whatever the dependency's check returns.
     */
    override suspend operator fun invoke(scope: CoroutineScope): BetaCheckResult =
        dependencies.betaChecks.check(
            BetaChecksRequest(
                context,
                settings.beta,
                settings.resolverConfig,
                settings.networkRequestsEnabled,
                executionContext,
            ),
        )
}
