/*
 * Starts a check run. It clears the whitelist-aware DNS failure counter, stops early if the scan
 * was already cancelled, and then runs supervisedChecks with the settings, update callback and
 * context.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.model.CheckResult

internal class RunSupervisorBlock(
    private val executionContext: ScanExecutionContext,
    private val settings: CheckSettings,
    private val onUpdate: suspend (CheckUpdate) -> Unit,
    private val context: Context
) : suspend (kotlinx.coroutines.CoroutineScope) -> CheckResult {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope): CheckResult {
        // The counter is cleared first so this run's counts start from a fresh state.
        com.wellelin.rknhardering.network.WhitelistAwareDnsFailureCounter.reset()
        executionContext.throwIfCancelled()
        // In supervisorScope, a failing child coroutine does not cancel its siblings or this
        // scope.
        return kotlinx.coroutines.supervisorScope {
            supervisedChecks(
                settings = settings,
                executionContext = executionContext,
                onUpdate = onUpdate,
                context = context
            )
        }
    }
}
