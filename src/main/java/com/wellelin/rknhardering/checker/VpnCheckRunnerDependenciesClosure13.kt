/*
 * Presents DomainReachabilityChecker.check as a suspend function value that takes context, a list
 * of custom domains and DNS settings, and returns the checker's reachability result as is.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.customcheck.CustomDomain
import com.wellelin.rknhardering.model.DomainReachabilityResult
import com.wellelin.rknhardering.network.DnsResolverConfig

internal class VpnCheckRunnerDependenciesClosure13 :
    suspend (Context, List<CustomDomain>, DnsResolverConfig) -> DomainReachabilityResult {
    override suspend fun invoke(
        context: Context,
        customDomains: List<CustomDomain>,
        dnsConfig: DnsResolverConfig
    ): DomainReachabilityResult = DomainReachabilityChecker.check(context, customDomains, dnsConfig)
}
