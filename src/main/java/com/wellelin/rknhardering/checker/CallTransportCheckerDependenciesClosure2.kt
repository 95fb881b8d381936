/*
 * Turns one CallTransportChecker instance into a plain function from Context to its network path
 * descriptors, usable as a replaceable dependency.
 */
package com.wellelin.rknhardering.checker

import android.content.Context

/**
 * Bound reference to [CallTransportChecker.loadNetworkPaths].
 */
internal class CallTransportCheckerDependenciesClosure2(
    private val receiver: CallTransportChecker,
) : (Context) -> List<CallTransportChecker.PathDescriptor> {
    override fun invoke(context: Context): List<CallTransportChecker.PathDescriptor> =
        receiver.loadNetworkPaths(context)
}
