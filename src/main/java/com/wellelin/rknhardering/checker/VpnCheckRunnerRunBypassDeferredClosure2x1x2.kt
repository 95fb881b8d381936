/*
 * Runs the bypass check as a suspendable task that receives a coroutine scope. It feeds the check
 * the resolver, proxy, API-scan, port-range and split-tunnel options from CheckSettings, together
 * with the pending TUN probe, and passes its progress on as updates.
 */
package com.wellelin.rknhardering.checker

import android.content.Context

import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.model.BypassResult
import com.wellelin.rknhardering.probe.UnderlyingNetworkProber

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

internal class VpnCheckRunnerRunBypassDeferredClosure2x1x2(
    private val dependencies: VpnCheckRunner.Dependencies,
    private val context: Context,
    private val settings: CheckSettings,
    private val tunActiveProbeDeferred: Deferred<UnderlyingNetworkProber.ProbeResult?>?,
    private val executionContext: ScanExecutionContext,
    private val onUpdate: (suspend (CheckUpdate) -> Unit)?,
) : suspend (CoroutineScope) -> BypassResult {
    /**
     * The TUN probe is handed over still pending rather than awaited, so bypassCheck decides
     * whether and when to wait on it.
     */
    override suspend fun invoke(scope: CoroutineScope): BypassResult = dependencies.bypassCheck(
        context,
        settings.resolverConfig,
        settings.splitTunnelEnabled,
        settings.proxyScanEnabled,
        settings.proxyAuthProbeEnabled,
        settings.xrayApiScanEnabled,
        settings.clashApiScanEnabled,
        settings.portRange,
        settings.portRangeStart,
        settings.portRangeEnd,
        settings.splitTunnelConnectTimeoutMs,
        settings.splitTunnelCheckUnderlyingNetwork,
        settings.splitTunnelCheckVpnNetworkBinding,
        settings.splitTunnelCheckMtprotoViaProxy,
        tunActiveProbeDeferred,
    ) { progress ->
        executionContext.throwIfCancelled()
        // Each progress report first calls throwIfCancelled, so a cancelled scan stops at the next
        // report even when no onUpdate listener is set. Only after that check is the report
        // wrapped as BypassProgress.
        onUpdate?.invoke(
            CheckUpdate.BypassProgress(progress)
        )
    }
}
