package com.wellelin.rknhardering.checker

/**
 * Wraps a check so that its failure yields a fallback value instead of failing the whole run.
 */
internal class SafeAsyncBlock<T>(
    private val block: suspend (kotlinx.coroutines.CoroutineScope) -> T,
    private val fallback: (Throwable) -> T
) : suspend (kotlinx.coroutines.CoroutineScope) -> T {
    // Cancellation is rethrown; any other failure is mapped to the fallback result.
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope): T = try {
        block(scope)
    } catch (e: java.util.concurrent.CancellationException) {
        throw e
    } catch (e: Throwable) {
        fallback(e)
    }
}
