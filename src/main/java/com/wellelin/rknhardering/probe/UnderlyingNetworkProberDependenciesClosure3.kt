/*
 * Binds one UnderlyingNetworkProber's suspending fetchIpViaNetworkComparison to a five-parameter
 * suspend function type that returns PublicIpNetworkComparison. The declared arity is 6 because
 * the JVM signature ends with a Continuation after the five visible parameters.
 */
package com.wellelin.rknhardering.probe

import com.wellelin.rknhardering.network.DnsResolverConfig
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to UnderlyingNetworkProber.fetchIpViaNetworkComparison.
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class UnderlyingNetworkProberDependenciesClosure3(receiver: Any) : FunctionReferenceImpl(
    6,
    receiver,
    UnderlyingNetworkProber::class.java,
    "fetchIpViaNetworkComparison",
    "fetchIpViaNetworkComparison(Lcom/wellelin/rknhardering/probe/UnderlyingNetworkProber\$NetworkSnapshot;Lcom/wellelin/rknhardering/network/DnsResolverConfig;ZLcom/wellelin/rknhardering/probe/TunProbeModeOverride;Ljava/util/List;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
    0
), suspend (UnderlyingNetworkProber.NetworkSnapshot, DnsResolverConfig, Boolean, TunProbeModeOverride, List<String>) -> PublicIpNetworkComparison {
    /**
     * Arguments map by position to snapshot, resolver config, boolean flag, TUN mode override and
     * string list. This order must match the target method's parameters.
     */
    override suspend fun invoke(
        p1: UnderlyingNetworkProber.NetworkSnapshot,
        p2: DnsResolverConfig,
        p3: Boolean,
        p4: TunProbeModeOverride,
        p5: List<String>,
    ): PublicIpNetworkComparison {
        // Suspends until the prober's comparison finishes and returns its result unchanged.
        // Exceptions from the call reach the caller, since nothing here catches them.
        return (receiver as UnderlyingNetworkProber).fetchIpViaNetworkComparison(
            p1,
            p2,
            p3,
            p4,
            p5,
        )
    }
}
