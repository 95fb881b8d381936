/*
 * Runs the native check as a suspending function of a coroutine scope, needing only the stored
 * context and no settings.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.model.CategoryResult
import kotlinx.coroutines.CoroutineScope

internal class VpnCheckRunnerRunNativeDeferredClosure2x1x2(
    private val dependencies: VpnCheckRunner.Dependencies,
    private val context: Context
) : suspend (CoroutineScope) -> CategoryResult {
    /**
     * The scope argument is ignored.
     */
    override suspend fun invoke(scope: CoroutineScope): CategoryResult = dependencies.nativeCheck(context)
}
