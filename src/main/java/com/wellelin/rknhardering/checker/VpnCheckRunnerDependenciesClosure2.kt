/*
 * Wraps IpComparisonChecker.check as a suspend function value over context, DNS settings and
 * IP-comparison settings.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.customcheck.IpComparisonConfig
import com.wellelin.rknhardering.model.IpComparisonResult
import com.wellelin.rknhardering.network.DnsResolverConfig

/**
 * dnsConfig and ipComparisonConfig are passed by name. Any checker parameter skipped between them
 * and context therefore falls back to its default instead of receiving these values by position.
 */
internal class VpnCheckRunnerDependenciesClosure2 :
    suspend (Context, DnsResolverConfig, IpComparisonConfig) -> IpComparisonResult {
    // The second parameter of the checker keeps its default value.
    override suspend fun invoke(
        context: Context,
        dnsConfig: DnsResolverConfig,
        ipComparisonConfig: IpComparisonConfig
    ): IpComparisonResult = IpComparisonChecker.check(
        context,
        dnsConfig = dnsConfig,
        ipComparisonConfig = ipComparisonConfig,
    )
}
