package com.wellelin.rknhardering

import kotlinx.coroutines.ThreadContextElement
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * One scan's cancellation, carried in the coroutine context. As a ThreadContextElement it is set
 * on whatever thread runs the scan's coroutines, so non-suspend code reaches it through
 * currentOrDefault() without a parameter.
 */
class ScanExecutionContext(
    val cancellationSignal: ScanCancellationSignal = ScanCancellationSignal(),
) : AbstractCoroutineContextElement(ScanExecutionContext), ThreadContextElement<ScanExecutionContext?> {

    /** Throws when the scan was stopped; a CancellationException, so no check turns it into a result. */
    fun throwIfCancelled() {
        if (cancellationSignal.isCancelled) throw ScanCancelledException()
    }

    /**
     * For catch blocks: rethrows error when it is a cancellation, and throws when the scan was
     * stopped, since a stopped scan's closed sockets surface as ordinary I/O errors.
     */
    fun throwIfCancelled(error: Throwable) {
        if (error is CancellationException) throw error
        throwIfCancelled()
    }

    override fun updateThreadContext(context: CoroutineContext): ScanExecutionContext? =
        current.get().also { current.set(this) }

    override fun restoreThreadContext(context: CoroutineContext, oldState: ScanExecutionContext?) {
        current.set(oldState)
    }

    companion object Key : CoroutineContext.Key<ScanExecutionContext> {
        private val current = ThreadLocal<ScanExecutionContext?>()
        private val default = ScanExecutionContext()

        /** The running scan's context, or a never-cancelled one outside a scan. */
        fun currentOrDefault(): ScanExecutionContext = current.get() ?: default
    }
}

/** Thrown by throwIfCancelled; a CancellationException, so coroutines treat it as cancellation. */
class ScanCancelledException : CancellationException("Scan cancelled")

fun rethrowIfCancellation(
    error: Throwable,
    context: ScanExecutionContext = ScanExecutionContext.currentOrDefault(),
) = context.throwIfCancelled(error)

@JvmName("rethrowIfCancellationOf")
fun Throwable.rethrowIfCancellation(
    context: ScanExecutionContext = ScanExecutionContext.currentOrDefault(),
) = context.throwIfCancelled(this)
