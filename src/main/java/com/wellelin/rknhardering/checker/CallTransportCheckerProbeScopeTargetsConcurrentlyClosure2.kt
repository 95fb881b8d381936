/*
 * Probes all STUN targets of one scope at once and maps each dual-stack binding outcome to a
 * StunProbeResult. invoke orders the targets with orderTargetsForServiceProbe, launches one async
 * job per target in the caller's scope and awaits them all. Results therefore keep that order, not
 * completion order.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.model.StunProbeResult
import com.wellelin.rknhardering.model.StunScope
import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.network.ResolverBinding
import com.wellelin.rknhardering.probe.StunBindingClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class CallTransportCheckerProbeScopeTargetsConcurrentlyClosure2(
    private val targets: List<CallTransportTargetCatalog.StunTarget>,
    private val scope: StunScope,
    private val dependencies: CallTransportChecker.Dependencies,
    private val resolverConfig: DnsResolverConfig,
    private val binding: ResolverBinding?,
) : suspend (CoroutineScope) -> List<StunProbeResult> {
    override suspend fun invoke(coroutineScope: CoroutineScope): List<StunProbeResult> {
        // At most 8 targets are probed at the same time
        val dispatcher = Dispatchers.IO.limitedParallelism(8)
        return CallTransportChecker.orderTargetsForServiceProbe(targets)
            .map { target ->
                coroutineScope.async(dispatcher) {
                    // Any throwable is caught here. An Exception first goes to the scan context's
                    // throwIfCancelled, and then the target falls back to both families null,
                    // which is reported below as a resolve failure.
                    val bundle = runCatching {
                        dependencies.stunDualStackProbe(target, resolverConfig, binding)
                    }.onFailure { throwable ->
                        if (throwable is Exception) {
                            ScanExecutionContext.currentOrDefault().throwIfCancelled(throwable)
                        }
                    }.getOrElse {
                        StunBindingClient.DualStackBindingResult(ipv4Result = null, ipv6Result = null)
                    }
                    val ipv4 = bundle.ipv4Result?.getOrNull()?.mappedIp
                    val ipv6 = bundle.ipv6Result?.getOrNull()?.mappedIp
                    // If both families are absent, the error is the resolve-failure text, and one
                    // success clears the error. Otherwise the IPv4 exception message beats the
                    // IPv6 one, and the no-response text is used if neither has a message.
                    // Example: IPv4 failed with "timeout" and IPv6 is null, so the error is
                    // "timeout".
                    val error = if (bundle.ipv4Result == null && bundle.ipv6Result == null) {
                        "Не удалось разрешить адрес"
                    } else if (bundle.ipv4Result?.isSuccess == true || bundle.ipv6Result?.isSuccess == true) {
                        null
                    } else {
                        (bundle.ipv4Result?.exceptionOrNull() ?: bundle.ipv6Result?.exceptionOrNull())?.message
                            ?: "Нет ответа"
                    }
                    StunProbeResult(
                        host = target.host,
                        port = target.port,
                        scope = scope,
                        mappedIpv4 = ipv4,
                        mappedIpv6 = ipv6,
                        error = error,
                    )
                }
            }
            .awaitAll()
    }
}
