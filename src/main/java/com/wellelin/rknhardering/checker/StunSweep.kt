/*
 * Runs a STUN reachability sweep over the active network. It loads the target catalog, keeps only
 * the built-in scopes that are enabled, and appends the custom servers. It then finds the active
 * network path and probes all scopes concurrently through stunGroupResults. If the catalog or the
 * paths fail to load, the sweep ends early with empty lists and an error summary. If no active
 * path is found, it returns empty lists with no summary argument. Both loads go through
 * dependencies, which dependenciesOverride replaces when it is set.
 */
package com.wellelin.rknhardering.checker

import android.content.Context

import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.customcheck.CallTransportConfig
import com.wellelin.rknhardering.model.CallTransportNetworkPath
import com.wellelin.rknhardering.model.CallTransportProbeKind
import com.wellelin.rknhardering.model.CallTransportService
import com.wellelin.rknhardering.model.StunScope
import com.wellelin.rknhardering.network.DnsResolverConfig

import kotlinx.coroutines.supervisorScope

internal suspend fun CallTransportChecker.probeStunTargetsDetailed(
    context: Context,
    resolverConfig: DnsResolverConfig,
    onProgress: (suspend (stage: String, detail: String) -> Unit)?,
    config: CallTransportConfig = CallTransportConfig(),
): CallTransportChecker.StunSweepResult {
    val dependencies = dependenciesOverride ?: CallTransportChecker.Dependencies()

    // runCatching catches Errors as well, but only Exceptions go to the execution context's
    // throwIfCancelled; anything that comes back from there is reported as an unavailable catalog.
    val stunCatalog = runCatching { dependencies.loadCatalog(context) }
        .getOrElse { error ->
            if (error is Exception) ScanExecutionContext.currentOrDefault().throwIfCancelled(error)
            // The summary is labelled as a Telegram direct UDP STUN check on the active path. When
            // the error has no message, its simple class name is used instead, giving e.g. "STUN
            // target catalog is unavailable: IOException".
            return CallTransportChecker.StunSweepResult(
                groupResults = emptyList(),
                scopeTimings = emptyList(),
                summary = errorResult(
                    service = CallTransportService.TELEGRAM,
                    probeKind = CallTransportProbeKind.DIRECT_UDP_STUN,
                    networkPath = CallTransportNetworkPath.ACTIVE,
                    errorMessage = "STUN target catalog is unavailable: ${error.message ?: error.javaClass.simpleName}",
                ),
            )
        }

    // Built-in targets filtered by the enabled scopes, followed by the user's custom servers as global targets.
    val effectiveCatalog = CallTransportTargetCatalog.Catalog(
        stunTargets = stunCatalog.stunTargets
            .filter { target ->
                when (target.scope) {
                    // The when is exhaustive over StunScope, so every scope needs a toggle here.
                    // Custom servers with a blank host are dropped, and the rest count as GLOBAL
                    // even when the built-in global toggle is off.
                    StunScope.GLOBAL -> config.builtinGlobalStunEnabled
                    StunScope.RU -> config.builtinRuStunEnabled
                }
            }
            .plus(
                config.customStunServers
                    .filter { it.host.isNotBlank() }
                    .map { custom ->
                        CallTransportTargetCatalog.StunTarget(
                            host = custom.host,
                            port = custom.port,
                            scope = StunScope.GLOBAL,
                            builtIn = false,
                        )
                    },
            ),
    )

    // Only the ACTIVE descriptor is used; if loadPaths succeeds but lists none, the sweep returns
    // empty lists with no error summary.
    val activeNetworkDescriptor = runCatching { dependencies.loadPaths(context) }
        .getOrElse { error ->
            if (error is Exception) ScanExecutionContext.currentOrDefault().throwIfCancelled(error)
            return CallTransportChecker.StunSweepResult(
                groupResults = emptyList(),
                scopeTimings = emptyList(),
                summary = errorResult(
                    service = CallTransportService.TELEGRAM,
                    probeKind = CallTransportProbeKind.DIRECT_UDP_STUN,
                    networkPath = CallTransportNetworkPath.ACTIVE,
                    errorMessage = "Call transport network paths are unavailable: ${error.message ?: error.javaClass.simpleName}",
                ),
            )
        }
        .firstOrNull { it.path == CallTransportNetworkPath.ACTIVE }
        ?: return CallTransportChecker.StunSweepResult(
            groupResults = emptyList(),
            scopeTimings = emptyList(),
        )

    val activeBinding = primaryBinding(activeNetworkDescriptor)

    // supervisorScope stops one failed probe from cancelling its siblings, but awaitAll still
    // rethrows that failure out of this function.
    val groupResults = supervisorScope {
        stunGroupResults(
            catalog = effectiveCatalog,
            onProgress = onProgress,
            resolverConfig = resolverConfig,
            activeBinding = activeBinding,
            dependencies = dependencies,
        )
    }

    // The paired list is split into two parallel lists, so index i in groupResults and in
    // scopeTimings refers to the same scope.
    return CallTransportChecker.StunSweepResult(
        groupResults = groupResults.map { it.first },
        scopeTimings = groupResults.map { it.second },
    )
}
