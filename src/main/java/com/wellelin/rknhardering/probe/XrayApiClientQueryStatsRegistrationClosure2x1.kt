package com.wellelin.rknhardering.probe

import io.grpc.Context
import io.grpc.ManagedChannel

import java.util.concurrent.CancellationException

internal class XrayApiClientQueryStatsRegistrationClosure2x1(
    private val grpcContext: Context.CancellableContext,
    private val channel: ManagedChannel
) : () -> Unit {
    /**
     * The context is cancelled before the channel is shut down at once, so pending calls end as
     * cancelled when the scan stops.
     */
    override fun invoke() {
        grpcContext.cancel(CancellationException("Scan cancelled"))
        channel.shutdownNow()
    }
}
