/*
 * Runs the IP comparison check as a suspend function of a coroutine scope. When the config is
 * disabled it returns an empty result without any network I/O. Otherwise it keeps the built-in
 * endpoints whose scope flag is on and starts one async job for each of them and for each enabled
 * custom endpoint. It then awaits the jobs in list order and hands the responses to
 * IpComparisonChecker.evaluate. All jobs share the same timeout and resolver config.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.R
import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.customcheck.EndpointScope
import com.wellelin.rknhardering.customcheck.IpComparisonConfig
import com.wellelin.rknhardering.customcheck.ResponseType
import com.wellelin.rknhardering.customcheck.mapper.EndpointResponseMapper
import com.wellelin.rknhardering.customcheck.mapper.MappingField
import com.wellelin.rknhardering.model.IpCheckerGroupResult
import com.wellelin.rknhardering.model.IpCheckerResponse
import com.wellelin.rknhardering.model.IpCheckerScope
import com.wellelin.rknhardering.model.IpComparisonResult
import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.probe.PublicIpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Executes the IP comparison check: collects the IPs reported by the
 * built-in RU and non-RU endpoints plus the enabled user-configured ones
 * and hands them to [IpComparisonChecker] for evaluation.
 *
 * Network I/O is issued in parallel (one coroutine per endpoint).
 * User-configured endpoints are probed via [EndpointResponseMapper] when a
 * non-plain-text response mapping is configured, or via the plain-text
 * client otherwise.
 */
internal class IpComparisonCheckerCheckClosure2(
    private val config: IpComparisonConfig,
    private val context: Context,
    private val resolverConfig: DnsResolverConfig,
) : suspend (CoroutineScope) -> IpComparisonResult {

    override suspend fun invoke(outerScope: CoroutineScope): IpComparisonResult {
        // The disabled result has both groups undetected and with no responses, but each group
        // still carries its localized name.
        if (!config.enabled) {
            return IpComparisonResult(
                false,
                false,
                false,
                "",
                IpCheckerGroupResult(
                    name = context.getString(R.string.checker_ip_comp_ru_checkers),
                    detected = false,
                    summary = "",
                    detail = "",
                    responses = emptyList(),
                ),
                IpCheckerGroupResult(
                    name = context.getString(R.string.checker_ip_comp_non_ru_checkers),
                    detected = false,
                    summary = "",
                    detail = "",
                    responses = emptyList(),
                ),
            )
        }

        // The timeout is read once, so every built-in and custom job uses the same value.
        val timeoutMs = config.timeoutMs

        // Because this is coroutineScope, the call returns only after every async child finishes.
        // If one child throws, its siblings are cancelled and the exception is rethrown here.
        return coroutineScope {
            // Captured once outside the async blocks, so every built-in DNS lookup uses the same
            // execution context.
            val executionContext = ScanExecutionContext.currentOrDefault()
            // The when covers both scope values. For example, with RU enabled and non-RU disabled,
            // only the RU specs remain.
            val builtinEndpoints = IpComparisonChecker.ENDPOINTS.filter { endpoint ->
                when (endpoint.scope) {
                    IpCheckerScope.RU -> config.builtinRuCheckersEnabled
                    IpCheckerScope.NON_RU -> config.builtinNonRuCheckersEnabled
                }
            }

            val builtinJobs = builtinEndpoints.map { spec ->
                async {
                    // DNS records are resolved separately from the fetch, so the response can list
                    // the A and AAAA records. They are also used to decide whether an IPv6 error
                    // may be ignored.
                    val diagnostic = PublicIpClient.resolveDnsRecords(spec.url, resolverConfig, executionContext = executionContext)
                    val fetchResult = IpComparisonChecker.fetchIpWithRetries(
                        url = spec.url,
                        timeoutMs = timeoutMs,
                        resolverConfig = resolverConfig,
                        forcedFamily = spec.addressFamily,
                    )
                    // A failed Result becomes a formatted error string, and getOrNull then yields
                    // a null IP. A success gives an IP and a null error.
                    val error = fetchResult.exceptionOrNull()?.let(IpComparisonChecker::formatError)
                    // Arguments are positional: label, url, scope, IP, error, IPv4 records, IPv6
                    // records, then the ignore-IPv6-error flag.
                    IpCheckerResponse(
                        spec.label,
                        spec.url,
                        spec.scope,
                        fetchResult.getOrNull(),
                        error,
                        diagnostic.ipv4Records,
                        diagnostic.ipv6Records,
                        IpComparisonChecker.shouldIgnoreIpv6Error(spec.url, error, diagnostic),
                    )
                }
            }

            // Disabled custom endpoints are dropped before any job starts. The rest keep their
            // config order.
            val customJobs = config.customEndpoints.filter { it.enabled }.map { endpointConfig ->
                async {
                    val scope = when (endpointConfig.scope) {
                        EndpointScope.RU -> IpCheckerScope.RU
                        EndpointScope.NON_RU -> IpCheckerScope.NON_RU
                    }
                    // Each branch below assigns ip and error exactly once, which lets them stay
                    // vals.
                    val ip: String?
                    val error: String?

                    if (endpointConfig.responseMapping.responseType != ResponseType.PLAIN_TEXT) {
                        // Every response type other than plain text goes through
                        // EndpointResponseMapper, which gets the URL and timeout but not the
                        // resolver config.
                        val testResult = EndpointResponseMapper.testEndpoint(endpointConfig.url, timeoutMs)
                        if (testResult.success && testResult.rawBody != null) {
                            ip = EndpointResponseMapper.extractField(
                                testResult.rawBody,
                                endpointConfig.responseMapping,
                                MappingField.IP,
                            )
                            // A successful request whose body lacks the mapped IP field still
                            // counts as an error.
                            error = if (ip == null) "IP field not found in response" else null
                        } else {
                            ip = null
                            // The generic message is used only when the mapper reports failure
                            // without error text.
                            error = testResult.error ?: "Request failed"
                        }
                    } else {
                        // Plain-text endpoints use the same fetch as the built-ins, but with no
                        // forced address family.
                        val fetchResult = IpComparisonChecker.fetchIpWithRetries(
                            url = endpointConfig.url,
                            timeoutMs = timeoutMs,
                            resolverConfig = resolverConfig,
                            forcedFamily = null,
                        )
                        ip = fetchResult.getOrNull()
                        error = fetchResult.exceptionOrNull()?.let(IpComparisonChecker::formatError)
                    }

                    // Custom endpoints get no DNS diagnostics, so both record lists are empty and
                    // IPv6 errors are never ignored.
                    IpCheckerResponse(
                        endpointConfig.label,
                        endpointConfig.url,
                        scope,
                        ip,
                        error,
                        emptyList(),
                        emptyList(),
                        false,
                    )
                }
            }

            // Built-in jobs come before custom ones. Awaiting in list order keeps the responses in
            // that order, whatever order the jobs finish in.
            val allJobs = builtinJobs + customJobs
            val responses = allJobs.map { it.await() }

            // The evaluation result becomes the value of coroutineScope and so the return value of
            // invoke.
            IpComparisonChecker.evaluate(context, responses)
        }
    }
}
