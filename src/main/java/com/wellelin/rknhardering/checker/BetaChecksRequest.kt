/*
 * Bundles the inputs one check receives: Android context, beta settings, resolver configuration,
 * the network-requests switch and the scan execution context.
 */
package com.wellelin.rknhardering.checker

import android.content.Context

import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.network.DnsResolverConfig

data class BetaChecksRequest(
    val context: Context,
    val settings: BetaCheckSettings,
    val resolverConfig: DnsResolverConfig,
    val networkRequestsEnabled: Boolean,
    val executionContext: ScanExecutionContext,
)
