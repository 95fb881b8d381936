/*
 * Adapts the underlying network probe into a suspending function of a coroutine scope, bound to a
 * context, check settings and TUN interface details fixed at construction.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.probe.UnderlyingNetworkProber

internal class TunActiveProbeBlock(
    private val dependencies: VpnCheckRunner.Dependencies,
    private val context: Context,
    private val settings: CheckSettings,
    private val tunInterfaceInfo: TunInterfaceInfo
) : suspend (kotlinx.coroutines.CoroutineScope) -> UnderlyingNetworkProber.ProbeResult {
    /**
     * The scope is unused; arguments are passed positionally, so their order must match the
     * probe's parameter order.
     */
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope): UnderlyingNetworkProber.ProbeResult =
        dependencies.underlyingProbe(
            context,
            settings.resolverConfig,
            settings.tunProbeDebugEnabled,
            settings.tunProbeModeOverride,
            tunInterfaceInfo.tunInterfacePresent,
            tunInterfaceInfo.tunInterfaceName,
            tunInterfaceInfo.underlyingInterfaceName
        )
}
