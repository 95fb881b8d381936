/*
 * Adapts CallTransportChecker.probeStunTargetsDetailed into a suspend function over a
 * CoroutineScope, passing the context, resolver config and optional progress callback straight
 * through.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.model.StunProbeGroupResult
import com.wellelin.rknhardering.network.DnsResolverConfig
import kotlinx.coroutines.CoroutineScope

internal class CallTransportCheckerProbeStunTargetsClosure2(
    private val context: Context,
    private val resolverConfig: DnsResolverConfig,
    private val onProgress: (suspend (label: String, networkPath: String) -> Unit)?,
) : suspend (CoroutineScope) -> List<StunProbeGroupResult> {
    override suspend fun invoke(coroutineScope: CoroutineScope): List<StunProbeGroupResult> {
        // Only groupResults is kept, and the rest of the detailed result is dropped.
        return CallTransportChecker.probeStunTargetsDetailed(context, resolverConfig, onProgress).groupResults
    }
}
