/*
 * Adapts BypassChecker.check to a suspend function value with sixteen parameters. It forwards
 * every argument by position, including a Deferred probe result and a callback that receives
 * progress updates.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.model.BypassResult
import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.probe.UnderlyingNetworkProber
import kotlinx.coroutines.Deferred

/**
 * Many slots share a type: five Booleans, then a nullable String, three Ints and three more
 * Booleans. The compiler cannot catch a misordered argument among them, so the named parameters of
 * invoke are the only record of which slot is which.
 */
internal class VpnCheckRunnerDependenciesClosure14 :
    suspend (
        Context,
        DnsResolverConfig,
        Boolean,
        Boolean,
        Boolean,
        Boolean,
        Boolean,
        String?,
        Int,
        Int,
        Int,
        Boolean,
        Boolean,
        Boolean,
        Deferred<UnderlyingNetworkProber.ProbeResult>,
        suspend (BypassChecker.Progress) -> Unit
    ) -> BypassResult {
    /**
     * cachedProbe is a Deferred, so the underlying-network probe may already be running when this
     * is called. It is handed on without being awaited here, and progressEmitter likewise goes
     * straight to the checker.
     */
    override suspend fun invoke(
        context: Context,
        dnsConfig: DnsResolverConfig,
        verboseLogging: Boolean,
        directSignsDetected: Boolean,
        vpnDetected: Boolean,
        includeSplitTunnelVpnSignals: Boolean,
        isRussianV2: Boolean,
        captchaActiveContent: String?,
        primaryCaptchaStatusCode: Int,
        httpProxyPort: Int,
        socksPort: Int,
        includeLoopbackProxyProbe: Boolean,
        includeHttpProxyProbe: Boolean,
        includeSocksProbe: Boolean,
        cachedProbe: Deferred<UnderlyingNetworkProber.ProbeResult>,
        progressEmitter: suspend (BypassChecker.Progress) -> Unit
    ): BypassResult = BypassChecker.check(
        context,
        dnsConfig,
        verboseLogging,
        directSignsDetected,
        vpnDetected,
        includeSplitTunnelVpnSignals,
        isRussianV2,
        captchaActiveContent,
        primaryCaptchaStatusCode,
        httpProxyPort,
        socksPort,
        includeLoopbackProxyProbe,
        includeHttpProxyProbe,
        includeSocksProbe,
        cachedProbe,
        progressEmitter,
    )
}
