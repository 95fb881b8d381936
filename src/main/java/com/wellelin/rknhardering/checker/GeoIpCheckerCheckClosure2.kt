/*
 * Runs the GeoIP category of a scan as a suspend function value over a CoroutineScope. When the
 * config is enabled, it starts one concurrent lookup for each built-in provider the config allows.
 * It then takes the IP from the first successful provider in a fixed order and queries the
 * specific-IP and custom providers for that IP. Finally, it merges all the provider lists and
 * evaluates them with the chosen provider placed first.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.R
import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.customcheck.GeoIpConfig
import com.wellelin.rknhardering.model.CategoryResult
import com.wellelin.rknhardering.model.GeoIpFacts
import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.rethrowIfCancellation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal class GeoIpCheckerCheckClosure2(
    private val config: GeoIpConfig,
    private val context: Context,
    private val resolverConfig: DnsResolverConfig,
) : suspend (CoroutineScope) -> CategoryResult {
    override suspend fun invoke(scope: CoroutineScope): CategoryResult {
        // A disabled config returns a non-detected result at once, with geoFacts marked disabled,
        // and makes no lookups.
        if (!config.enabled) {
            return CategoryResult(
                name = "GeoIP",
                detected = false,
                findings = emptyList(),
                geoFacts = GeoIpFacts(enabled = false),
            )
        }

        // This is read before the try block so the catch block can pass it to
        // rethrowIfCancellation.
        val scanContext = ScanExecutionContext.currentOrDefault()
        return try {
            // The asyncs are children of this scope, so a throwing lookup cancels its siblings and
            // reaches the catch block below.
            coroutineScope {
                // A provider gets a Deferred only when isBuiltinEnabled accepts its name;
                // otherwise the value is null, and listOfNotNull drops it.
                val ipapiDeferred = if (GeoIpChecker.isBuiltinEnabled(config, "ipapi.is")) {
                    async(block = GeoIpCheckerCheckIpapiIsDeferredClosure2x1x1(resolverConfig, config))
                } else {
                    null
                }
                val iplocateDeferred = if (GeoIpChecker.isBuiltinEnabled(config, "iplocate.io")) {
                    async(block = GeoIpCheckerCheckIplocateDeferredClosure2x1x1(resolverConfig, config))
                } else {
                    null
                }
                val ipqueryDeferred = if (GeoIpChecker.isBuiltinEnabled(config, "ipquery.io")) {
                    // Unlike the other built-ins, ipquery.io's closure is wrapped in
                    // fetchWithRetries inside an inline async lambda.
                    async {
                        GeoIpChecker.fetchWithRetries(
                            block = GeoIpCheckerCheckIpqueryDeferredClosure2x1x1x1(resolverConfig, config),
                        )
                    }
                } else {
                    null
                }
                val iplookupDeferred = if (GeoIpChecker.isBuiltinEnabled(config, "iplookup.it")) {
                    async(block = GeoIpCheckerCheckIplookupDeferredClosure2x1x1(resolverConfig, config))
                } else {
                    null
                }
                val ipbotDeferred = if (GeoIpChecker.isBuiltinEnabled(config, "ipbot.com")) {
                    async(block = GeoIpCheckerCheckIpbotDeferredClosure2x1x1(resolverConfig, config))
                } else {
                    null
                }

                // Awaiting in this order fixes the list order whatever finishes first. For
                // example, if ipapi.is fails but iplocate.io and ipbot.com succeed, iplocate.io is
                // chosen.
                val initialProviders = listOfNotNull(
                    ipapiDeferred?.await(),
                    iplocateDeferred?.await(),
                    ipqueryDeferred?.await(),
                    iplookupDeferred?.await(),
                    ipbotDeferred?.await(),
                )

                val successfulInitial = initialProviders.firstOrNull { it.isSuccess }
                // This covers the case where every built-in is disabled, which leaves an empty
                // list, as well as the case where every lookup failed; all the attempts are still
                // passed on.
                if (successfulInitial == null) {
                    return@coroutineScope GeoIpChecker.noProviderResult(
                        context.getString(R.string.checker_geo_error_no_provider),
                        initialProviders,
                    )
                }

                // The IP found by the first successful provider is looked up again by the other sources
                val targetIp = successfulInitial.snapshot!!.ip
                // The specific-IP and custom fetches run one after the other, both for targetIp.
                val specificProviders = GeoIpChecker.fetchSpecificIpProviders(
                    resolverConfig = resolverConfig,
                    ip = targetIp,
                    config = config,
                )
                val customProviders = GeoIpChecker.fetchCustomProviders(
                    resolverConfig = resolverConfig,
                    ip = targetIp,
                    config = config,
                )
                // The fallback runs only when specific and custom are both empty, so it then
                // equals initialProviders.
                val successfulBeforeCustom = specificProviders
                    .plus(customProviders)
                    .ifEmpty {
                        initialProviders.plus(customProviders)
                    }
                val providersBeforeRouteFilter = GeoIpChecker.mergeProviderLists(
                    successfulBeforeCustom,
                    initialProviders.plus(customProviders),
                )
                // The chosen provider's merged entry is preferred, matched by provider name;
                // successfulInitial is used when no entry matches.
                val detectedProvider = providersBeforeRouteFilter.firstOrNull { it.provider == successfulInitial.provider }
                    ?: successfulInitial

                val detectedIpSnapshot = GeoIpChecker.mergeSnapshots(detectedProvider, providersBeforeRouteFilter)
                // The detected provider comes first, and any other entries with its name are
                // removed so it appears only once.
                GeoIpChecker.evaluate(
                    context = context,
                    detectedIpSnapshot = detectedIpSnapshot,
                    providers = listOf(detectedProvider) + providersBeforeRouteFilter.filterNot { it.provider == detectedProvider.provider },
                )
            }
        } catch (error: Exception) {
            // Unless this call throws, the exception becomes an error result whose text includes
            // error.message.
            rethrowIfCancellation(error, scanContext)
            GeoIpChecker.errorResult(
                context.getString(R.string.checker_geo_error_fetch, error.message),
            )
        }
    }
}
