/*
 * Deferred public IP lookup that passes the captured path, resolver config and timeout to
 * dependencies.publicIpFetcher on every invocation and returns its Result unchanged.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.network.DnsResolverConfig

internal class CallTransportCheckerProbeDirectResultsClosure2x1x1x1x1(
    private val dependencies: CallTransportChecker.Dependencies,
    private val path: CallTransportChecker.PathDescriptor,
    private val resolverConfig: DnsResolverConfig,
    private val timeoutMillis: Int,
) : suspend () -> Result<String> {
    override suspend fun invoke(): Result<String> =
        dependencies.publicIpFetcher(path, resolverConfig, timeoutMillis)
}
