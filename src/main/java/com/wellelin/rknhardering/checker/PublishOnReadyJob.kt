/*
 * Waits for a result that is already being computed, then reports it to an optional listener
 * before returning it, so an update goes out as soon as that part finishes.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.ScanExecutionContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

internal class PublishOnReadyJob<T>(
    private val deferred: Deferred<T>,
    private val executionContext: ScanExecutionContext,
    private val onUpdate: (suspend (CheckUpdate) -> Unit)?,
    private val toUpdate: (T) -> CheckUpdate,
) : suspend (CoroutineScope) -> T {
    override suspend operator fun invoke(scope: CoroutineScope): T {
        val result = deferred.await()
        // A scan cancelled during the wait stops here instead of publishing an update for a result
        // nobody needs.
        executionContext.throwIfCancelled()
        // The update is only built when someone listens for it
        onUpdate?.invoke(toUpdate(result))
        return result
    }
}
