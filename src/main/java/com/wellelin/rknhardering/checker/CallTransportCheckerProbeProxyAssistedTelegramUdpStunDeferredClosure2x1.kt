/*
 * Builds the Telegram proxy-assisted UDP STUN leak result by loading the STUN target catalog and
 * handing its STUN targets to probeStunServiceTargets over the local proxy path. The proxy's
 * public IP comes from the two deferred tasks passed in, and each target is probed through the
 * proxy endpoint. A catalog load failure becomes an error result rather than a thrown exception,
 * unless throwIfCancelled rethrows it.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.model.CallTransportLeakResult
import com.wellelin.rknhardering.model.CallTransportNetworkPath
import com.wellelin.rknhardering.model.CallTransportProbeKind
import com.wellelin.rknhardering.model.CallTransportService
import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.probe.ProxyEndpoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

internal class CallTransportCheckerProbeProxyAssistedTelegramUdpStunDeferredClosure2x1(
    private val dependencies: CallTransportChecker.Dependencies,
    private val context: Context,
    private val proxyOutcomeDeferred: Deferred<CallTransportChecker.ProxyProbeOutcome?>,
    private val proxyPublicIpDeferred: Deferred<String?>,
    private val proxyEndpoint: ProxyEndpoint,
    private val resolverConfig: DnsResolverConfig,
) : suspend (CoroutineScope) -> CallTransportLeakResult {

    override suspend fun invoke(scope: CoroutineScope): CallTransportLeakResult {
        val catalogResult = runCatching {
            dependencies.loadCatalog(context)
        }
        catalogResult.exceptionOrNull()?.let { error ->
            if (error is Exception) {
                // If this rethrows, the scan stops here; otherwise the failure reaches the
                // onFailure branch below.
                ScanExecutionContext.currentOrDefault().throwIfCancelled(error)
            }
        }
        return catalogResult.fold(
            onSuccess = { catalog ->
                CallTransportChecker.probeStunServiceTargets(
                    catalog.stunTargets,
                    CallTransportChecker.PathDescriptor(CallTransportNetworkPath.LOCAL_PROXY),
                    {
                        // A missing proxy address becomes a failed Result with
                        // IllegalStateException, so the probe helper receives a Result rather than
                        // null.
                        fetchProxyPublicIp(proxyOutcomeDeferred, proxyPublicIpDeferred)
                            ?.let { Result.success(it) }
                            ?: Result.failure(IllegalStateException("Proxy public IP is unavailable"))
                    },
                    { target ->
                        dependencies.proxyUdpStunProbe(context, proxyEndpoint, target, resolverConfig)
                    },
                    CallTransportProbeKind.PROXY_ASSISTED_UDP_STUN,
                )
            },
            onFailure = { error ->
                CallTransportChecker.errorResult(
                    CallTransportService.TELEGRAM,
                    CallTransportProbeKind.PROXY_ASSISTED_UDP_STUN,
                    CallTransportNetworkPath.LOCAL_PROXY,
                    "STUN target catalog is unavailable: ${error.message ?: error.javaClass.simpleName}",
                )
            },
        )
    }
}
