/*
 * Runs the direct UDP STUN check across all network paths and returns a deduplicated list of leak
 * results. Paths load first, then the target catalog. If either load fails, the run ends with a
 * single error result; otherwise every path is probed concurrently through probeDirectAll.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.model.CallTransportLeakResult
import com.wellelin.rknhardering.model.CallTransportNetworkPath
import com.wellelin.rknhardering.model.CallTransportProbeKind
import com.wellelin.rknhardering.model.CallTransportService
import com.wellelin.rknhardering.model.StunProbeGroupResult
import com.wellelin.rknhardering.network.DnsResolverConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.supervisorScope

internal class CallTransportCheckerProbeDirectClosure2(
    private val context: Context,
    private val onProgress: (suspend (String, String) -> Unit)?,
    private val activeStunGroupsProvider: (suspend () -> List<StunProbeGroupResult>?)?,
    private val resolverConfig: DnsResolverConfig,
    private val timeoutMs: Int
) : suspend (CoroutineScope) -> List<CallTransportLeakResult> {

    override suspend fun invoke(scope: CoroutineScope): List<CallTransportLeakResult> {
        // A non-null dependenciesOverride replaces the default Dependencies, and that one instance
        // serves both loads and every leg.
        val dependencies = CallTransportChecker.dependenciesOverride ?: CallTransportChecker.Dependencies()
        val paths = runCatching { dependencies.loadPaths(context) }
            .onFailure {
                // Only Exception failures go to throwIfCancelled before the fallback; an Error
                // reaches getOrElse directly.
                if (it is Exception) {
                    ScanExecutionContext.currentOrDefault().throwIfCancelled(it)
                }
            }
            .getOrElse {
                // This return leaves invoke itself because getOrElse is inline; a failure with a
                // null message shows its class name instead, such as IOException.
                return listOf(
                    CallTransportChecker.errorResult(
                        CallTransportService.TELEGRAM,
                        CallTransportProbeKind.DIRECT_UDP_STUN,
                        CallTransportNetworkPath.ACTIVE,
                        "Call transport network paths are unavailable: ${it.message ?: it.javaClass.simpleName}"
                    )
                )
            }

        // The catalog loads only after the paths succeed, so a path failure means the catalog is
        // never read.
        val catalog = runCatching { dependencies.loadCatalog(context) }
            .onFailure {
                if (it is Exception) {
                    ScanExecutionContext.currentOrDefault().throwIfCancelled(it)
                }
            }
            .getOrElse {
                // Like the path error, this result is labeled Telegram, direct UDP STUN and active
                // path, whatever paths were found.
                return listOf(
                    CallTransportChecker.errorResult(
                        CallTransportService.TELEGRAM,
                        CallTransportProbeKind.DIRECT_UDP_STUN,
                        CallTransportNetworkPath.ACTIVE,
                        "STUN target catalog is unavailable: ${it.message ?: it.javaClass.simpleName}"
                    )
                )
            }

        // supervisorScope returns only when every leg started inside it has finished, and this
        // scope is the one the legs run in.
        val results = supervisorScope {
            probeDirectAll(
                scope = this,
                paths = paths,
                onProgress = onProgress,
                activeStunGroupsProvider = activeStunGroupsProvider,
                catalog = catalog,
                dependencies = dependencies,
                resolverConfig = resolverConfig,
                timeoutMs = timeoutMs
            )
        }
        return CallTransportChecker.deduplicate(results)
    }
}
