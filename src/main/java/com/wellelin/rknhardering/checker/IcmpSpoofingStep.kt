/*
 * Exposes the ICMP spoofing check as a suspend function object taking context, resolver config and
 * check config, and forwards all three unchanged to the checker.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.customcheck.IcmpSpoofingConfig
import com.wellelin.rknhardering.model.CategoryResult
import com.wellelin.rknhardering.network.DnsResolverConfig

internal class IcmpSpoofingStep : suspend (Context, DnsResolverConfig, IcmpSpoofingConfig) -> CategoryResult {
    override suspend operator fun invoke(
        context: Context,
        dnsConfig: DnsResolverConfig,
        config: IcmpSpoofingConfig,
    ): CategoryResult = IcmpSpoofingChecker.check(context, dnsConfig, config)
}
