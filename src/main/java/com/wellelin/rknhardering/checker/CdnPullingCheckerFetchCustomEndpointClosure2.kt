/*
 * Fetches a custom CDN target over IPv4 and IPv6 and merges both outcomes into one
 * CdnPullingResponse. Both requests are started in the caller's scope before either is awaited.
 * The IP field is taken from each body through EndpointResponseMapper and kept for a family only
 * if it has that family's address shape. The rest of the method derives, from the same values, one
 * reported IP, a raw body, an overall error and a separate error for each family. Indicator
 * markers are always left empty.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.R
import com.wellelin.rknhardering.customcheck.CustomCdnTarget
import com.wellelin.rknhardering.customcheck.mapper.EndpointResponseMapper
import com.wellelin.rknhardering.customcheck.mapper.MappingField
import com.wellelin.rknhardering.model.CdnPullingResponse
import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.probe.CdnPullingClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class CdnPullingCheckerFetchCustomEndpointClosure2(
    private val context: Context,
    private val target: CustomCdnTarget,
    private val timeoutMs: Int,
    private val resolverConfig: DnsResolverConfig,
) : suspend (CoroutineScope) -> CdnPullingResponse {

    override suspend fun invoke(scope: CoroutineScope): CdnPullingResponse {
        // Both deferreds exist before the first await, so the two requests can run concurrently;
        // each yields a Result, so a failed family is read as a failure value below.
        val ipv4Deferred = scope.async(
            block = CdnPullingCheckerFetchCustomEndpointIpv4DeferredClosure2x1(target, timeoutMs, resolverConfig),
        )
        val ipv6Deferred = scope.async(
            block = CdnPullingCheckerFetchCustomEndpointIpv6DeferredClosure2x1(target, timeoutMs, resolverConfig),
        )
        val ipv4Result = ipv4Deferred.await()
        val ipv6Result = ipv6Deferred.await()

        val ipv4Body = ipv4Result.getOrNull()
        val ipv6Body = ipv6Result.getOrNull()
        val ipv4Extracted =
            ipv4Body?.let { EndpointResponseMapper.extractField(it, target.responseMapping, MappingField.IP) }
        val ipv6Extracted =
            ipv6Body?.let { EndpointResponseMapper.extractField(it, target.responseMapping, MappingField.IP) }
        // A value with the wrong shape is dropped here but stays in the extracted variable for the
        // fallback and the error text.
        val ipv4 = ipv4Extracted?.takeIf(CdnPullingClient::looksLikeIpv4)
        val ipv6 = ipv6Extracted?.takeIf(CdnPullingClient::looksLikeIpv6)
        // Priority is valid IPv4, then valid IPv6, then any extracted text. If IPv4 extraction
        // gives text that fails looksLikeIpv4 and IPv6 passes, the IPv6 address is reported; if
        // both extractions are null, the result is null.
        val reportedIp = when {
            ipv4 != null -> ipv4
            ipv6 != null -> ipv6
            ipv4Extracted != null -> ipv4Extracted
            else -> ipv6Extracted
        }
        // The IPv4 body wins when both families answered.
        val rawBody = ipv4Body ?: ipv6Body
        // True when only a valid IPv6 was found, even if the IPv4 request returned a body.
        val contradictory = ipv4 == null && ipv6 != null

        // A formatted transport error, preferring IPv4's exception, is used only when neither
        // family returned a body. An unrecognized-response string is used when a body exists but
        // no IP was extracted.
        val errorMessage = when {
            rawBody == null -> CdnPullingChecker.formatError(context, ipv4Result.exceptionOrNull() ?: ipv6Result.exceptionOrNull())
            reportedIp == null -> context.getString(R.string.checker_cdn_pulling_error_unrecognized)
            else -> null
        }

        // Checks run in order: request failure, then a wrong-format value, then a body without the
        // field. The result is null whenever a valid IPv4 was found.
        val ipv4Error = when {
            ipv4Result.isFailure -> ipv4Result.exceptionOrNull()?.let { CdnPullingChecker.formatError(context, it) }
            ipv4 == null && ipv4Extracted != null -> "server returned non-IPv4 address: $ipv4Extracted"
            ipv4 == null && ipv4Body != null -> "response did not contain an IPv4 address"
            else -> null
        }
        // Applies the same rules as the IPv4 branch to the IPv6 request.
        val ipv6Error = when {
            ipv6Result.isFailure -> ipv6Result.exceptionOrNull()?.let { CdnPullingChecker.formatError(context, it) }
            ipv6 == null && ipv6Extracted != null -> "server returned non-IPv6 address: $ipv6Extracted"
            ipv6 == null && ipv6Body != null -> "response did not contain an IPv6 address"
            else -> null
        }

        return CdnPullingResponse(
            providerLabel = target.label,
            endpoint = target.url,
            reportedIp = reportedIp,
            ipv4 = ipv4,
            ipv6 = ipv6,
            contradictory = contradictory,
            ipv4Error = ipv4Error,
            ipv6Error = ipv6Error,
            indicatorMarkers = emptyMap(),
            rawBody = rawBody,
            error = errorMessage,
        )
    }
}
