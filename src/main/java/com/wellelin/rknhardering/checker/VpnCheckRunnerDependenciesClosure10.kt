/*
 * Wraps IndirectSignsChecker.check as a suspend function value with six parameters, so the
 * indirect-signs check can be supplied wherever that function type is expected.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.customcheck.CallTransportConfig
import com.wellelin.rknhardering.customcheck.IndirectSignsConfig
import com.wellelin.rknhardering.model.CategoryResult
import com.wellelin.rknhardering.network.DnsResolverConfig

internal class VpnCheckRunnerDependenciesClosure10 :
    suspend (Context, Boolean, Boolean, DnsResolverConfig, IndirectSignsConfig, CallTransportConfig) -> CategoryResult {
    /**
     * Arguments pass through in the order the function type declares them. The two Booleans are
     * positional, so swapping includeSplitTunnelVpnSignals and verboseLogging here would still
     * compile.
     */
    override suspend fun invoke(
        context: Context,
        includeSplitTunnelVpnSignals: Boolean,
        verboseLogging: Boolean,
        dnsConfig: DnsResolverConfig,
        indirectSignsConfig: IndirectSignsConfig,
        callTransportConfig: CallTransportConfig
    ): CategoryResult = IndirectSignsChecker.check(
        context,
        includeSplitTunnelVpnSignals,
        verboseLogging,
        dnsConfig,
        indirectSignsConfig,
        callTransportConfig,
    )
}
