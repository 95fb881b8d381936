/*
 * Wraps the injected operator whitelist probe as a suspending function of a coroutine scope,
 * ignoring the scope and returning the probe's result unchanged.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.probe.OperatorWhitelistProbeResult

internal class OperatorWhitelistProbeBlock(
    private val dependencies: VpnCheckRunner.Dependencies
) : suspend (kotlinx.coroutines.CoroutineScope) -> OperatorWhitelistProbeResult {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope): OperatorWhitelistProbeResult =
        dependencies.operatorWhitelistProbe()
}
