/*
 * Runs one direct public-IP lookup alongside a probe of every proxy endpoint, all at once, and
 * returns the direct IP paired with the per-endpoint snapshots. Each endpoint gets an owner match,
 * an exit-IP fetch unless it needs auth, and an optional MTProto probe. The class only schedules
 * and combines work. The actual network calls come in as suspend lambdas. Failed Result fetches
 * become null, while exceptions from the other lambdas propagate through the awaits.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.R
import com.wellelin.rknhardering.probe.MtProtoProber
import com.wellelin.rknhardering.probe.ProxyEndpoint
import com.wellelin.rknhardering.probe.ProxyType
import com.wellelin.rknhardering.vpn.VpnAppCatalog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class BypassCheckerEvaluateProxyEndpointsClosure6(
    private val fetchDirectIp: suspend () -> Result<String>,
    private val proxyEndpoints: List<ProxyEndpoint>,
    private val resolveProxyOwnerMatch: suspend (ProxyEndpoint) -> BypassChecker.ProxyOwnerMatch,
    private val fetchProxyIp: suspend (ProxyEndpoint) -> Result<String>,
    private val checkMtprotoViaProxy: Boolean,
    private val onProgress: (suspend (BypassChecker.Progress) -> Unit)?,
    private val context: Context,
    private val probeMtProto: suspend (ProxyEndpoint) -> MtProtoProber.ProbeResult,
) : suspend CoroutineScope.() -> Pair<String?, List<BypassChecker.ProxyProbeSnapshot>> {

    override suspend fun invoke(scope: CoroutineScope): Pair<String?, List<BypassChecker.ProxyProbeSnapshot>> {
        val directIpDeferred = scope.async { fetchDirectIp().getOrNull() }
        val snapshotsDeferred = scope.async {
            // Each endpoint gets its own child coroutine, so probes overlap. Map keeps input
            // order, and an empty list yields an empty snapshot list.
            proxyEndpoints.map { proxyEndpoint ->
                async {
                    val ownerMatch = resolveProxyOwnerMatch(proxyEndpoint)
                    // Endpoints requiring authentication skip the exit-IP fetch, so their proxyIp
                    // is always null.
                    val proxyIp = if (!proxyEndpoint.authRequired) {
                        fetchProxyIp(proxyEndpoint).getOrNull()
                    } else {
                        null
                    }
                    // Ports that the catalog assigns to Xray/V2Ray are excluded from the MTProto
                    // probe below.
                    val xrayPortSuspicion = VpnAppCatalog.familiesForPort(proxyEndpoint.port).contains("Xray/V2Ray")
                    // Probe MTProto directly only for open SOCKS5 proxies that did not yield an exit IP
                    val directMtproto = if (
                        checkMtprotoViaProxy &&
                        proxyEndpoint.type == ProxyType.SOCKS5 &&
                        !proxyEndpoint.authRequired &&
                        proxyIp == null &&
                        !xrayPortSuspicion
                    ) {
                        // Progress is reported only when a probe will actually run, once per
                        // qualifying endpoint, possibly from several coroutines concurrently.
                        onProgress?.invoke(
                            BypassChecker.Progress(
                                BypassChecker.ProgressLine.BYPASS,
                                "MTProto probe",
                                context.getString(R.string.checker_bypass_progress_mtproto_detail),
                            )
                        )
                        probeMtProto(proxyEndpoint)
                    } else {
                        null
                    }
                    BypassChecker.ProxyProbeSnapshot(
                        proxyEndpoint,
                        ownerMatch,
                        proxyIp,
                        directMtproto,
                    )
                }
            }.awaitAll()
        }
        // Both deferreds run in parallel, so total time tracks the slower branch. The direct IP is
        // null if its fetch failed.
        return directIpDeferred.await() to snapshotsDeferred.await()
    }
}
