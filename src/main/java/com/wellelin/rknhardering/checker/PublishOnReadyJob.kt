package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.ScanExecutionContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

internal class PublishOnReadyJob(
    private val deferred: Deferred<Any?>,
    private val executionContext: ScanExecutionContext,
    private val onUpdate: (suspend (Any?) -> Unit)?,
    private val toUpdate: (Any?) -> Any?,
) : suspend (CoroutineScope) -> Any? {
    override suspend operator fun invoke(scope: CoroutineScope): Any? {
        val result = deferred.await()
        // Checked after the wait, so a scan cancelled while awaiting publishes no update.
        executionContext.throwIfCancelled()
        // The update is only built when someone listens for it
        onUpdate?.invoke(toUpdate(result))
        return result
    }
}
