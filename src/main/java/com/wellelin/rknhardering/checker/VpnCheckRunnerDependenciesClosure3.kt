/*
 * Presents CdnPullingChecker.check as a suspend function value over context, DNS settings and
 * CDN-pulling settings, and returns its CdnPullingResult.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.customcheck.CdnPullingConfig
import com.wellelin.rknhardering.model.CdnPullingResult
import com.wellelin.rknhardering.network.DnsResolverConfig

/**
 * Only context is passed by position. The other two go by name, so reordering or adding defaulted
 * checker parameters does not change which slot receives dnsConfig and cdnPullingConfig.
 */
internal class VpnCheckRunnerDependenciesClosure3 :
    suspend (Context, DnsResolverConfig, CdnPullingConfig) -> CdnPullingResult {
    // The checker's remaining parameters keep their default values.
    override suspend fun invoke(
        context: Context,
        dnsConfig: DnsResolverConfig,
        cdnPullingConfig: CdnPullingConfig,
    ): CdnPullingResult = CdnPullingChecker.check(
        context,
        dnsConfig = dnsConfig,
        cdnPullingConfig = cdnPullingConfig,
    )
}
