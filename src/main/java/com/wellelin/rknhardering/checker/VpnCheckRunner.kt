/*
 * Runs every check of one scan and turns their results into a CheckResult with a verdict.
 * VpnCheckRunner.run moves onto the IO dispatcher with the scan's execution context and hands over
 * to RunSupervisorBlock. supervisedChecks builds the Dependencies, or the test override when one
 * is set. It starts each check as a Deferred through safeAsync, paired with a fallback, and
 * launches one publisher per card result. The TUN probe is created before the direct check that
 * takes it, and GeoIP before RTT, which receives its Deferred. After every Deferred is awaited and
 * cancellation is checked, VerdictEngine.withVerdict builds the returned result from the draft.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.R
import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.customcheck.CallTransportConfig
import com.wellelin.rknhardering.customcheck.CdnPullingConfig
import com.wellelin.rknhardering.customcheck.CustomDomain
import com.wellelin.rknhardering.customcheck.DirectSignsConfig
import com.wellelin.rknhardering.customcheck.GeoIpConfig
import com.wellelin.rknhardering.customcheck.IcmpSpoofingConfig
import com.wellelin.rknhardering.customcheck.IndirectSignsConfig
import com.wellelin.rknhardering.customcheck.IpComparisonConfig
import com.wellelin.rknhardering.customcheck.LocationSignalsConfig
import com.wellelin.rknhardering.customcheck.RttTriangulationConfig
import com.wellelin.rknhardering.model.BetaCheckResult
import com.wellelin.rknhardering.model.BypassResult
import com.wellelin.rknhardering.model.CategoryResult
import com.wellelin.rknhardering.model.CdnPullingResult
import com.wellelin.rknhardering.model.CheckResult
import com.wellelin.rknhardering.model.DomainReachabilityResult
import com.wellelin.rknhardering.model.Finding
import com.wellelin.rknhardering.model.GeoIpFacts
import com.wellelin.rknhardering.model.IpCheckerGroupResult
import com.wellelin.rknhardering.model.IpComparisonResult
import com.wellelin.rknhardering.model.Verdict
import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.probe.OperatorWhitelistProbeResult
import com.wellelin.rknhardering.probe.TunProbeModeOverride
import com.wellelin.rknhardering.probe.UnderlyingNetworkProber
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs one scan: every check concurrently, each result published as it is ready, then the
 * verdict over all of them.
 */
object VpnCheckRunner {
    /** Checks to use instead of the real ones; set by tests only. */
    internal var dependenciesOverride: Dependencies? = null

    /**
     * The result of a check that did not run, as CheckResult's own defaults have it: it shows no
     * card and weighs nothing in the verdict.
     */
    internal val NOT_RUN = CategoryResult("", false, emptyList())
    /**
     * The positional order is detected, needsReview, hasError, summary, then the RU and non-RU
     * checker groups, as the named call in Fallbacks.ipComparison shows. Here all three flags are
     * false, and both groups have empty names and no entries.
     */
    internal val NOT_RUN_IP_COMPARISON = IpComparisonResult(
        false,
        false,
        false,
        "",
        IpCheckerGroupResult("", false, "", "", emptyList()),
        IpCheckerGroupResult("", false, "", "", emptyList()),
    )

    /**
     * One slot per check. A check whose checker has not landed yet answers with the not-run result
     * until its issue puts the checker's step here.
     */
    class Dependencies(
        val geoIpCheck: suspend (Context, DnsResolverConfig, GeoIpConfig) -> CategoryResult = VpnCheckRunnerDependenciesClosure(),
        val ipComparisonCheck: suspend (Context, DnsResolverConfig, IpComparisonConfig) -> IpComparisonResult =
            VpnCheckRunnerDependenciesClosure2(),
        val cdnPullingCheck: suspend (Context, DnsResolverConfig, CdnPullingConfig) -> CdnPullingResult =
            VpnCheckRunnerDependenciesClosure3(),
        val directCheck: suspend (Context, UnderlyingNetworkProber.ProbeResult?, Boolean, DirectSignsConfig) -> CategoryResult =
            DirectSignsStep(),
        val icmpSpoofingCheck: suspend (Context, DnsResolverConfig, IcmpSpoofingConfig) -> CategoryResult = IcmpSpoofingStep(),
        val rttTriangulationCheck: suspend (Context, DnsResolverConfig, GeoIpFacts?, RttTriangulationConfig) -> CategoryResult =
            RttTriangulationStep(),
        val underlyingProbe: suspend (
            Context,
            DnsResolverConfig,
            Boolean,
            TunProbeModeOverride,
            Boolean,
            String?,
            String?,
        ) -> UnderlyingNetworkProber.ProbeResult = UnderlyingProbeStep(),
        val indirectCheck: suspend (
            Context,
            Boolean,
            Boolean,
            DnsResolverConfig,
            IndirectSignsConfig,
            CallTransportConfig,
        ) -> CategoryResult = VpnCheckRunnerDependenciesClosure10(),
        val tunInterfaceInfo: (Context) -> TunInterfaceInfo = TunInterfaceInfoStep,
        val locationCheck: suspend (Context, Boolean, DnsResolverConfig, LocationSignalsConfig) -> CategoryResult =
            VpnCheckRunnerDependenciesClosure11(),
        val nativeCheck: suspend (Context) -> CategoryResult = VpnCheckRunnerDependenciesClosure12(),
        val domainReachabilityCheck: suspend (Context, List<CustomDomain>, DnsResolverConfig) -> DomainReachabilityResult =
            VpnCheckRunnerDependenciesClosure13(),
        val operatorWhitelistProbe: suspend () -> OperatorWhitelistProbeResult = OperatorWhitelistStep(),
        val betaChecks: BetaChecksDependency = BetaChecksChecker,
    )

    /**
     * The result of a check that failed, so that one failed check never fails the scan: no
     * detection, one error finding with the failure's message.
     */
    object Fallbacks {
        // Fallbacks with fixed card names need no Context; direct and ICMP read theirs from
        // resources. Each gives detected false and one error finding. For example, a failure with
        // message "timeout" becomes CategoryResult("GeoIP", false, [Finding("timeout", isError =
        // true)]).
        fun geoIp(error: Throwable): CategoryResult = failed("GeoIP", error)

        // Unlike NOT_RUN_IP_COMPARISON, hasError is set and the summary carries the failure text.
        // Both groups keep their localized titles, with empty values and no entries.
        fun ipComparison(context: Context, error: Throwable): IpComparisonResult = IpComparisonResult(
            detected = false,
            needsReview = false,
            hasError = true,
            summary = describe(error),
            ruGroup = IpCheckerGroupResult(context.getString(R.string.checker_ip_comp_ru_checkers), false, "", "", emptyList()),
            nonRuGroup = IpCheckerGroupResult(
                context.getString(R.string.checker_ip_comp_non_ru_checkers),
                false,
                "",
                "",
                emptyList(),
            ),
        )

        // The failure text appears twice here: once as the summary and once as the single error
        // finding.
        fun cdn(error: Throwable): CdnPullingResult =
            CdnPullingResult(hasError = true, summary = describe(error), findings = listOf(errorFinding(error)))

        // The card name comes from a string resource, so this fallback and icmp need the Context
        // that the runner passes to them.
        fun direct(context: Context, error: Throwable): CategoryResult =
            failed(context.getString(R.string.main_card_direct_signs), error)

        fun icmp(context: Context, error: Throwable): CategoryResult =
            failed(context.getString(R.string.main_card_icmp_spoofing), error)

        fun rtt(error: Throwable): CategoryResult = failed("RTT", error)

        fun indirect(error: Throwable): CategoryResult = failed("Indirect", error)

        fun location(error: Throwable): CategoryResult = failed("Location", error)

        fun native_(error: Throwable): CategoryResult = failed("Native", error)

        /** A failed probe probed nothing: no VPN path, no direct path, the failure as its error. */
        fun probe(error: Throwable): UnderlyingNetworkProber.ProbeResult = UnderlyingNetworkProber.ProbeResult(
            available = false,
            tunShadowingDetected = false,
            ruTarget = null,
            nonRuTarget = null,
            error = describe(error),
            timeoutError = null,
            netdSuspected = false,
        )

        // Only findings is set; every other BypassResult field keeps its default.
        fun bypass(error: Throwable): BypassResult = BypassResult(findings = listOf(errorFinding(error)))

        /** DomainReachabilityResult has no place for an error: a failed run is an empty one. */
        fun domainReachability(error: Throwable): DomainReachabilityResult = DomainReachabilityResult.empty()

        // Shared by the CategoryResult fallbacks: the card is not marked detected and holds just
        // the one error finding.
        private fun failed(name: String, error: Throwable) = CategoryResult(name, false, listOf(errorFinding(error)))

        private fun errorFinding(error: Throwable) = Finding(describe(error), isError = true)

        // An exception without a message falls back to its class's simple name, so an IOException
        // with a null message yields "IOException".
        private fun describe(error: Throwable): String = error.message ?: error.javaClass.simpleName
    }

    /**
     * Runs the scan on the IO dispatcher with [executionContext] in the coroutine context, so that
     * ScanExecutionContext.currentOrDefault() finds it on every thread the checks use.
     */
    suspend fun run(
        context: Context,
        settings: CheckSettings,
        executionContext: ScanExecutionContext,
        onUpdate: suspend (CheckUpdate) -> Unit,
    ): CheckResult = withContext(
        Dispatchers.IO + executionContext,
        RunSupervisorBlock(executionContext, settings, onUpdate, context),
    )
}

/**
 * Starts every check, publishes each result when it is ready and awaits them all. A stopped scan
 * throws here instead of giving a verdict over the checks that happened to end.
 */
internal suspend fun CoroutineScope.supervisedChecks(
    settings: CheckSettings,
    executionContext: ScanExecutionContext,
    onUpdate: suspend (CheckUpdate) -> Unit,
    context: Context,
): CheckResult {
    // Read on every scan, so an override set by a test applies to each later scan until it is
    // cleared. Otherwise a fresh default Dependencies is built.
    val dependencies = VpnCheckRunner.dependenciesOverride ?: VpnCheckRunner.Dependencies()
    // This is neither a suspend call nor wrapped in safeAsync, so it runs before any check starts.
    // An exception here propagates out of supervisedChecks instead of becoming a fallback result.
    // Its answer is handed to both the TUN probe and the direct check.
    val tunInterfaceInfo = dependencies.tunInterfaceInfo(context)
    // One TUN probe, shared by the checks that read it; it asks IP-echo services over each network.
    val tunActiveProbeDeferred = if (settings.networkRequestsEnabled && settings.splitTunnelCheckUnderlyingNetwork) {
        // Started only when network requests and the underlying-network setting are both on; a
        // failure becomes TunActiveProbeFallback's result.
        safeAsync(TunActiveProbeBlock(dependencies, context, settings, tunInterfaceInfo), TunActiveProbeFallback)
    } else {
        // With no probe, the direct check receives a null Deferred, and tunProbeDiagnostics stays
        // null in the result.
        null
    }
    // Each run* helper starts its check at once; all these Deferreds run concurrently and are only
    // awaited below.
    val geoIpDeferred = runGeoIpDeferred(dependencies, context, settings)
    val ipComparisonDeferred = runIpComparisonDeferred(dependencies, context, settings)
    // The CDN checker does not read its enabled switch; the runner does.
    val cdnPullingDeferred = if (settings.cdnPulling.enabled) runCdnPullingDeferred(dependencies, context, settings) else null
    // Started inline because, unlike the run* helpers, it also takes the TUN probe Deferred and
    // the interface info. Its fallback keeps the Context for the card name.
    val directDeferred = safeAsync(
        VpnCheckRunnerRunDirectDeferredClosure2x1x2(dependencies, context, tunActiveProbeDeferred, tunInterfaceInfo, settings),
        VpnCheckRunnerRunDirectDeferredClosure2x1x1(context),
    )
    val indirectDeferred = runIndirectDeferred(dependencies, context, settings)
    val locationDeferred = runLocationDeferred(dependencies, context, settings)
    val nativeDeferred = runNativeDeferred(dependencies, context)
    val icmpSpoofingDeferred = runIcmpSpoofingDeferred(dependencies, context, settings)
    val domainReachabilityDeferred = runDomainReachabilityDeferred(dependencies, context, settings)
    // Has no publisher below, so its result reaches only the final CheckResult.
    val operatorWhitelistDeferred = runOperatorWhitelistDeferred(dependencies)
    val betaDeferred = runBetaDeferred(dependencies, context, settings, executionContext)
    // Created after GeoIP so that it can receive that Deferred. The wait for GeoIP happens inside
    // its block, so this line does not suspend.
    val rttDeferred = runRttTriangulationDeferred(geoIpDeferred, dependencies, context, settings)

    // Each publisher is its own child coroutine, so updates reach onUpdate in the order the checks
    // finish, not in this order. The string resource id picks which card a CategoryResult fills.
    publishOnReady(geoIpDeferred, executionContext, onUpdate) { CheckUpdate.CategoryReady(R.string.main_card_geo_ip, it) }
    publishOnReady(ipComparisonDeferred, executionContext, onUpdate) { CheckUpdate.IpComparisonReady(it) }
    // A CDN check that was never started publishes nothing.
    cdnPullingDeferred?.let { publishOnReady(it, executionContext, onUpdate) { result -> CheckUpdate.CdnPullingReady(result) } }
    publishOnReady(directDeferred, executionContext, onUpdate) { CheckUpdate.CategoryReady(R.string.main_card_direct_signs, it) }
    publishOnReady(indirectDeferred, executionContext, onUpdate) {
        CheckUpdate.CategoryReady(R.string.main_card_indirect_signs, it)
    }
    publishOnReady(locationDeferred, executionContext, onUpdate) {
        CheckUpdate.CategoryReady(R.string.main_card_location_signals, it)
    }
    publishOnReady(nativeDeferred, executionContext, onUpdate) { CheckUpdate.CategoryReady(R.string.main_card_native_signs, it) }
    publishOnReady(icmpSpoofingDeferred, executionContext, onUpdate) {
        CheckUpdate.CategoryReady(R.string.main_card_icmp_spoofing, it)
    }
    publishOnReady(domainReachabilityDeferred, executionContext, onUpdate) { CheckUpdate.DomainReachabilityReady(it) }
    publishOnReady(betaDeferred, executionContext, onUpdate) { CheckUpdate.BetaChecksReady(it) }
    // RTT publishes only after GeoIP has finished, because its block waits on GeoIP first.
    publishOnReady(rttDeferred, executionContext, onUpdate) {
        CheckUpdate.CategoryReady(R.string.main_card_rtt_triangulation, it)
    }

    // All checks are already running, so awaiting them in field order takes as long as the slowest
    // check, not the sum of all. The verdict starts as NOT_DETECTED and the draft goes to
    // VerdictEngine.withVerdict below. The CDN slot gets CdnPullingResult.empty() when the check
    // was off, and tunProbeDiagnostics is null when no probe ran.
    val draft = CheckResult(
        geoIp = geoIpDeferred.await(),
        ipComparison = ipComparisonDeferred.await(),
        cdnPulling = cdnPullingDeferred?.await() ?: CdnPullingResult.empty(),
        directSigns = directDeferred.await(),
        indirectSigns = indirectDeferred.await(),
        locationSignals = locationDeferred.await(),
        bypassResult = BypassResult(),
        verdict = Verdict.NOT_DETECTED,
        nativeSigns = nativeDeferred.await(),
        betaChecks = betaDeferred.await(),
        icmpSpoofing = icmpSpoofingDeferred.await(),
        rttTriangulation = rttDeferred.await(),
        operatorWhitelistProbe = operatorWhitelistDeferred.await(),
        customProfileId = settings.customProfileId,
        customProfileName = settings.customProfileName,
        domainReachability = domainReachabilityDeferred.await(),
        tunProbeDiagnostics = tunActiveProbeDeferred?.await()?.diagnostics,
    )
    // A scan stopped while its checks ran throws here, so the results that did arrive never reach
    // a verdict.
    executionContext.throwIfCancelled()
    return VerdictEngine.withVerdict(draft)
}

/**
 * Starts the block with async through SafeAsyncBlock, paired with a fallback that maps a Throwable
 * to a value of the block's own type, in the same shape as the Fallbacks functions.
 */
private fun <T> CoroutineScope.safeAsync(
    block: suspend (CoroutineScope) -> T,
    fallback: (Throwable) -> T,
): Deferred<T> = async(block = SafeAsyncBlock(block, fallback))

private fun <T> CoroutineScope.publishOnReady(
    deferred: Deferred<T>,
    executionContext: ScanExecutionContext,
    onUpdate: suspend (CheckUpdate) -> Unit,
    toUpdate: (T) -> CheckUpdate,
) {
    // The publisher is a child of the receiver scope, so that scope does not complete until every
    // publisher has run.
    launch { PublishOnReadyJob(deferred, executionContext, onUpdate, toUpdate)(this) }
}

/**
 * Each run* helper below pairs one check's step with its fallback. Fallbacks that read a card name
 * from resources are built with the Context.
 */
private fun CoroutineScope.runGeoIpDeferred(dependencies: VpnCheckRunner.Dependencies, context: Context, settings: CheckSettings) =
    safeAsync(VpnCheckRunnerRunGeoIpDeferredClosure2x1x2(dependencies, context, settings), VpnCheckRunnerRunGeoIpDeferredClosure2x1x1)

private fun CoroutineScope.runIpComparisonDeferred(
    dependencies: VpnCheckRunner.Dependencies,
    context: Context,
    settings: CheckSettings,
) = safeAsync(
    VpnCheckRunnerRunIpComparisonDeferredClosure2x1x2(dependencies, context, settings),
    VpnCheckRunnerRunIpComparisonDeferredClosure2x1x1(context),
)

/**
 * Called only when settings.cdnPulling.enabled is true, as its caller checks.
 */
private fun CoroutineScope.runCdnPullingDeferred(
    dependencies: VpnCheckRunner.Dependencies,
    context: Context,
    settings: CheckSettings,
) = safeAsync(
    VpnCheckRunnerRunCdnPullingDeferredClosure2x1x2(settings, dependencies, context),
    VpnCheckRunnerRunCdnPullingDeferredClosure2x1x1,
)

private fun CoroutineScope.runIndirectDeferred(
    dependencies: VpnCheckRunner.Dependencies,
    context: Context,
    settings: CheckSettings,
) = safeAsync(VpnCheckRunnerRunIndirectDeferredClosure2x1x2(dependencies, context, settings), VpnCheckRunnerRunIndirectDeferredClosure2x1x1)

private fun CoroutineScope.runLocationDeferred(
    dependencies: VpnCheckRunner.Dependencies,
    context: Context,
    settings: CheckSettings,
) = safeAsync(VpnCheckRunnerRunLocationDeferredClosure2x1x2(dependencies, context, settings), VpnCheckRunnerRunLocationDeferredClosure2x1x1)

private fun CoroutineScope.runNativeDeferred(dependencies: VpnCheckRunner.Dependencies, context: Context) =
    safeAsync(VpnCheckRunnerRunNativeDeferredClosure2x1x2(dependencies, context), VpnCheckRunnerRunNativeDeferredClosure2x1x1)

private fun CoroutineScope.runIcmpSpoofingDeferred(
    dependencies: VpnCheckRunner.Dependencies,
    context: Context,
    settings: CheckSettings,
) = safeAsync(
    VpnCheckRunnerRunIcmpSpoofingDeferredClosure2x1x2(dependencies, context, settings),
    VpnCheckRunnerRunIcmpSpoofingDeferredClosure2x1x1(context),
)

private fun CoroutineScope.runDomainReachabilityDeferred(
    dependencies: VpnCheckRunner.Dependencies,
    context: Context,
    settings: CheckSettings,
) = safeAsync(
    VpnCheckRunnerRunDomainReachabilityDeferredClosure2x1x2(dependencies, context, settings),
    VpnCheckRunnerRunDomainReachabilityDeferredClosure2x1x1,
)

/** A failed probe gives no result rather than a claim either way. */
private fun CoroutineScope.runOperatorWhitelistDeferred(dependencies: VpnCheckRunner.Dependencies) =
    safeAsync<OperatorWhitelistProbeResult?>(
        OperatorWhitelistProbeBlock(dependencies),
        VpnCheckRunnerRunOperatorWhitelistDeferredClosure2x1x1,
    )

/**
 * Only the beta block receives the execution context; its error handler is built with the Context.
 */
private fun CoroutineScope.runBetaDeferred(
    dependencies: VpnCheckRunner.Dependencies,
    context: Context,
    settings: CheckSettings,
    executionContext: ScanExecutionContext,
) = safeAsync(BetaChecksStep(dependencies, context, settings, executionContext), BetaChecksErrorHandler(context))

/** RTT needs the GeoIP facts, so its block awaits the GeoIP check first. */
private fun CoroutineScope.runRttTriangulationDeferred(
    geoIpDeferred: Deferred<CategoryResult>?,
    dependencies: VpnCheckRunner.Dependencies,
    context: Context,
    settings: CheckSettings,
) = safeAsync(RttTriangulationBlock(geoIpDeferred, dependencies, context, settings), RttTriangulationFallback)
