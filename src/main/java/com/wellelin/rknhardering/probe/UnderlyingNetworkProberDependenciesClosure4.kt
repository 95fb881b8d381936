/*
 * Binds one UnderlyingNetworkProber's suspending fetchIpViaOsDeviceBinding to a suspend function
 * that returns PublicIpNetworkComparison. It takes a String, resolver config, Boolean,
 * TunProbeModeOverride and string list.
 */
package com.wellelin.rknhardering.probe

import com.wellelin.rknhardering.network.DnsResolverConfig
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to UnderlyingNetworkProber.fetchIpViaOsDeviceBinding.
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class UnderlyingNetworkProberDependenciesClosure4(receiver: Any) : FunctionReferenceImpl(
    6,
    receiver,
    UnderlyingNetworkProber::class.java,
    "fetchIpViaOsDeviceBinding",
    "fetchIpViaOsDeviceBinding(Ljava/lang/String;Lcom/wellelin/rknhardering/network/DnsResolverConfig;ZLcom/wellelin/rknhardering/probe/TunProbeModeOverride;Ljava/util/List;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
    0
), suspend (String, DnsResolverConfig, Boolean, TunProbeModeOverride, List<String>) -> PublicIpNetworkComparison {
    /**
     * The constructor's arity of 6 counts the Continuation that follows the five parameters. These
     * five keep the order of the signature string.
     */
    override suspend fun invoke(
        p1: String,
        p2: DnsResolverConfig,
        p3: Boolean,
        p4: TunProbeModeOverride,
        p5: List<String>,
    ): PublicIpNetworkComparison {
        // Passes the arguments in order to the bound prober and returns its comparison result as
        // is. Failures from the call reach the caller.
        return (receiver as UnderlyingNetworkProber).fetchIpViaOsDeviceBinding(
            p1,
            p2,
            p3,
            p4,
            p5,
        )
    }
}
