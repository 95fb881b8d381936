/*
 * A stored no-argument callback that tears down an in-flight gRPC call by cancelling its context
 * and then force-closing the channel.
 */
package com.wellelin.rknhardering.probe

import io.grpc.Context
import io.grpc.ManagedChannel

import java.util.concurrent.CancellationException

internal class XrayApiClientListOutboundsRegistrationClosure2x1(
    private val grpcContext: Context.CancellableContext,
    private val channel: ManagedChannel
) : () -> Unit {
    override fun invoke() {
        // The context is cancelled first so calls bound to it see the cancellation before the
        // channel shuts down.
        grpcContext.cancel(CancellationException("Scan cancelled"))
        channel.shutdownNow()
    }
}
