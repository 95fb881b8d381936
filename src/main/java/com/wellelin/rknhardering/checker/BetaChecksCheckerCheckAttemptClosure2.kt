/*
 * Runs one full beta-check attempt inside a network-epoch monitor. It waits for a baseline, runs
 * each enabled probe family tagged with that baseline id, and takes privileged kernel samples
 * before and after an optional canary transfer. If the network epoch changed meanwhile, the merged
 * probe observations are downgraded to inconclusive races. The sandbox, context, hook-timing and
 * foreground observations keep their original state. Registry checks with no output are added as
 * skipped, and repeated samples feed repeat validation. Each observation is then scored, and
 * capability availability is merged into a persistent cache before the category result and an
 * epoch-stability flag are returned.
 */
package com.wellelin.rknhardering.checker

import android.os.SystemClock
import com.wellelin.rknhardering.R
import com.wellelin.rknhardering.model.BetaCheckResult
import com.wellelin.rknhardering.model.BetaObservation
import com.wellelin.rknhardering.model.BetaSuppressionRuleId
import com.wellelin.rknhardering.model.CategoryResult
import com.wellelin.rknhardering.model.EvidenceConfidence
import com.wellelin.rknhardering.model.EvidenceMaturity
import com.wellelin.rknhardering.model.Finding
import com.wellelin.rknhardering.model.ObservationAuthority
import com.wellelin.rknhardering.model.ObservationPolarity
import com.wellelin.rknhardering.model.ProbeAvailability
import com.wellelin.rknhardering.probe.AdvancedNetlinkProbe
import com.wellelin.rknhardering.probe.BetaCanaryStatus
import com.wellelin.rknhardering.probe.privileged.PrivilegedProbeCoordinator
import com.wellelin.rknhardering.probe.privileged.PrivilegedProbeKind
import com.wellelin.rknhardering.probe.privileged.PrivilegedProbeResult
import com.wellelin.rknhardering.probe.privileged.PrivilegedProbeSettings
import java.net.NetworkInterface
import kotlinx.coroutines.CoroutineScope

/**
 * Suspend function object that takes the coroutine scope and produces one BetaCheckAttempt,
 * combining the request's settings with hook-timing observations gathered before this attempt.
 */
internal class BetaChecksCheckerCheckAttemptClosure2(
    private val request: BetaChecksRequest,
    private val hookTimingObservations: List<BetaObservation>,
) : suspend (CoroutineScope) -> BetaChecksChecker.BetaCheckAttempt {

    override suspend fun invoke(scope: CoroutineScope): BetaChecksChecker.BetaCheckAttempt {
        // Checked before anything is captured, so a cancelled run never opens the monitor.
        request.executionContext.throwIfCancelled()
        val initialBaseline = BetaChecksChecker.captureNetworkEpoch(request.context)
        // The monitor is closed by use on every exit, including cancellation exceptions thrown
        // from the checks below; stop() is still called explicitly once all probes have run.
        return NetworkEpochMonitor(request.context, initialBaseline).use { monitor ->
            val baseline = monitor.awaitBaseline()
            request.executionContext.throwIfCancelled()
            // The context check runs only with profile isolation; its facts are reused by the
            // hidden-API checker and returned as the result's execution context.
            val contextCheck = if (request.settings.profileIsolation) {
                ExecutionContextChecker.check(
                    request.context,
                    baseline.id,
                    SystemClock.elapsedRealtime(),
                    request.settings.hiddenAndroidApis,
                )
            } else {
                null
            }
            val socketObservations = if (request.settings.socketOracles) {
                AdvancedNetlinkProbe.check(
                    request.context,
                    request.settings.aggressive,
                    baseline.id,
                    SystemClock.elapsedRealtime(),
                    request.executionContext,
                )
            } else {
                emptyList()
            }
            // Runs regardless of settings; the socket-oracle and kernel-netlink flags are passed
            // through so it can limit itself.
            val supportingObservations = SupportingBetaChecker.check(
                request.context,
                request.settings.socketOracles,
                request.settings.kernelNetlink,
                baseline.id,
                SystemClock.elapsedRealtime(),
            )
            val hiddenObservations = if (request.settings.hiddenAndroidApis) {
                HiddenAndroidBetaChecker.check(
                    request.context,
                    contextCheck?.facts,
                    baseline.id,
                    SystemClock.elapsedRealtime(),
                )
            } else {
                emptyList()
            }
            val sandboxObservations = if (request.settings.sandboxIntegrity) {
                SandboxIntegrityChecker.check(
                    request.context,
                    request.settings.aggressive,
                    baseline.id,
                    SystemClock.elapsedRealtime(),
                )
            } else {
                emptyList()
            }
            // Wrapped in a list so it can be concatenated with the privileged observations; a
            // second tun sample is taken later for repeat validation.
            val tunIndependentKernel = if (request.settings.kernelNetlink) {
                listOf(
                    KernelBetaChecker.checkTunOnly(
                        request.context,
                        baseline.id,
                        SystemClock.elapsedRealtime(),
                        request.executionContext,
                    )
                )
            } else {
                emptyList()
            }
            val probeSettings = PrivilegedProbeSettings(
                request.settings.enabled,
                request.settings.privilegedChecksEnabled,
                request.settings.privilegedProvider,
            )
            val requestServer = PrivilegedProbeCoordinator(request.context)
            // The first privileged batch, which serves as the before sample, is requested only
            // when kernel netlink, aggressive mode and privileged checks are all on; otherwise no
            // kinds are requested.
            val requestKinds = if (
                request.settings.kernelNetlink &&
                request.settings.aggressive &&
                request.settings.privilegedChecksEnabled
            ) {
                linkedSetOf(PrivilegedProbeKind.WIREGUARD, PrivilegedProbeKind.OVPN)
            } else {
                emptySet()
            }
            val firstPrivileged = requestServer.runBatch(
                probeSettings,
                requestKinds,
            )
            // Traffic is sampled before the canary so the later interface observation can measure
            // the difference across the canary transfer.
            val previousTraffic = if (request.settings.aggressive) {
                SupportingBetaChecker.sampleInterfaceTraffic(request.context)
            } else {
                null
            }
            val canaryEvaluation = if (request.settings.aggressive) {
                BetaCanaryChecker.check(
                    request.context,
                    baseline,
                    SystemClock.elapsedRealtime(),
                    request.executionContext,
                    request.networkRequestsEnabled,
                )
            } else {
                null
            }
            // Example: privileged checks on, kernelNetlink off and bpfNetfilter on gives only
            // BPF_NETFILTER; with both flags on, all four kinds are requested.
            val postKinds = buildSet {
                if (request.settings.privilegedChecksEnabled && request.settings.kernelNetlink) {
                    add(PrivilegedProbeKind.WIREGUARD)
                    add(PrivilegedProbeKind.OVPN)
                    add(PrivilegedProbeKind.XFRM)
                }
                if (request.settings.privilegedChecksEnabled && request.settings.bpfNetfilter) {
                    add(PrivilegedProbeKind.BPF_NETFILTER)
                }
            }
            // A failed first batch is reused for every follow-up kind instead of probing again.
            val sharedUnavailableResult = firstPrivileged.values.firstOrNull()
                ?.takeIf { it !is PrivilegedProbeResult.Available }
            val postPrivileged = if (sharedUnavailableResult != null) {
                postKinds.associateWith { sharedUnavailableResult }
            } else {
                requestServer.runBatch(
                    probeSettings,
                    postKinds,
                    BetaChecksChecker.hasImsOrEmergencyNetwork(request.context),
                )
            }
            // Built only from the second batch, so these observations reflect state after the
            // canary when it ran.
            val privilegedObservations = KernelBetaChecker.privilegedObservations(
                request.context,
                postPrivileged,
                baseline.id,
                SystemClock.elapsedRealtime(),
            )
            // Runs only in aggressive mode; the second traffic sample is taken now, after the
            // canary and the second privileged batch.
            val interfaceObservation = previousTraffic?.let { before ->
                SupportingBetaChecker.interfaceTrafficObservation(
                    request.context,
                    before,
                    SupportingBetaChecker.sampleInterfaceTraffic(request.context),
                    canaryEvaluation?.result?.status == BetaCanaryStatus.AVAILABLE,
                    baseline.id,
                    SystemClock.elapsedRealtime(),
                )
            }
            // The before/after delta path needs both a non-empty first batch and a canary
            // evaluation; otherwise the single-sample privileged observations are used as they
            // are.
            val primaryKernel = if (firstPrivileged.isNotEmpty() && canaryEvaluation != null) {
                // Kinds missing from either batch are treated as unavailable for the configured
                // provider, so a delta can still be computed.
                val unavailable = PrivilegedProbeResult.Unavailable(request.settings.privilegedProvider)
                // runCatching turns interface lookup failures into null, as with a missing active
                // interface or an unknown name, so the expected index is just left unset.
                val activeIndex = runCatching {
                    baseline.activeInterface?.let { NetworkInterface.getByName(it)?.index }
                }.getOrNull()
                val wireGuardObservation = KernelBetaChecker.wireGuardDeltaObservation(
                    request.context,
                    before = KernelBetaChecker.wireGuardSample(
                        firstPrivileged[PrivilegedProbeKind.WIREGUARD] ?: unavailable,
                    ),
                    after = KernelBetaChecker.wireGuardSample(
                        postPrivileged[PrivilegedProbeKind.WIREGUARD] ?: unavailable,
                    ),
                    canaryTransferred = canaryEvaluation.result.status == BetaCanaryStatus.AVAILABLE,
                    expectedInterfaceIndex = activeIndex,
                    epochId = baseline.id,
                    at = SystemClock.elapsedRealtime(),
                )
                val ovpnObservation = KernelBetaChecker.ovpnDeltaObservation(
                    request.context,
                    before = KernelBetaChecker.ovpnSample(
                        firstPrivileged[PrivilegedProbeKind.OVPN] ?: unavailable,
                    ),
                    after = KernelBetaChecker.ovpnSample(
                        postPrivileged[PrivilegedProbeKind.OVPN] ?: unavailable,
                    ),
                    canaryTransferred = canaryEvaluation.result.status == BetaCanaryStatus.AVAILABLE,
                    expectedInterfaceIndex = activeIndex,
                    epochId = baseline.id,
                    at = SystemClock.elapsedRealtime(),
                )
                // The single-sample genl observations are removed so the delta observations take
                // their check ids without duplicates.
                tunIndependentKernel + privilegedObservations.filterNot {
                    it.checkId == "beta.wireguard_genl" || it.checkId == "beta.ovpn_genl"
                } + wireGuardObservation + ovpnObservation
            } else {
                tunIndependentKernel + privilegedObservations
            }
            // Foreground-user observations are kept aside so the epoch-change downgrade below
            // never touches them.
            val foregroundRaw = hiddenObservations.filter { it.checkId == "beta.foreground_user" }
            val observations = socketObservations +
                supportingObservations +
                primaryKernel +
                listOfNotNull(interfaceObservation) +
                (canaryEvaluation?.observations.orEmpty()) +
                hiddenObservations.filterNot { it.checkId == "beta.foreground_user" }
            // Second samples keyed by check id, despite the map's name, are not gated on
            // aggressive mode. They are used only for repeat validation and never added to the
            // reported observations.
            val observationsWithAggressiveSupplement = buildMap<String, BetaObservation> {
                if (request.settings.hiddenAndroidApis) {
                    request.executionContext.throwIfCancelled()
                    put(
                        "beta.vpn_binder",
                        HiddenAndroidBetaChecker.checkVpnOnly(
                            request.context,
                            baseline.id,
                            SystemClock.elapsedRealtime(),
                        ),
                    )
                }
                if (request.settings.kernelNetlink) {
                    request.executionContext.throwIfCancelled()
                    put(
                        "beta.tun_fd",
                        KernelBetaChecker.checkTunOnly(
                            request.context,
                            baseline.id,
                            SystemClock.elapsedRealtime(),
                            request.executionContext,
                        ),
                    )
                }
            }
            // The terminal epoch is captured before the monitor stops, so changes that happened
            // after the last monitor event are still compared against the baseline.
            val terminalEpoch = BetaChecksChecker.captureNetworkEpoch(request.context, baseline.id)
            val epochState = monitor.stop()
            // Any reason from either source marks the attempt unstable; an empty list means the
            // network stayed the same throughout.
            val volatileReasons = epochState.changeReasons + epochState.baseline.changeReasons(terminalEpoch)
            val allObservations = observations.map { observation ->
                if (volatileReasons.isEmpty()) {
                    observation
                } else {
                    // Downgraded observations keep their facts but become RACE and inconclusive,
                    // with a suppression rule recording why.
                    observation.copy(
                        availability = ProbeAvailability.RACE,
                        polarity = ObservationPolarity.INCONCLUSIVE,
                        suppressions = observation.suppressions + BetaSuppressionRuleId.NETWORK_EPOCH_CHANGED,
                    )
                }
            }
            // Context, sandbox and hook-timing observations are added without the epoch downgrade.
            val sandboxWithContext = listOfNotNull(contextCheck?.observation) + sandboxObservations + hookTimingObservations
            val collectedObservations = sandboxWithContext + foregroundRaw + allObservations
            val collectedIds = collectedObservations.map { it.checkId }.toSet()
            val completeObservations = collectedObservations.toMutableList()
            // Every registered check that produced nothing is reported as skipped.
            for (definition in BetaCheckRegistry.definitions.values) {
                if (definition.checkId !in collectedIds) {
                    completeObservations.add(
                        BetaObservation(
                            definition.checkId,
                            definition.source,
                            ProbeAvailability.SKIPPED,
                            ObservationPolarity.INCONCLUSIVE,
                            ObservationAuthority.HEURISTIC,
                            EvidenceConfidence.LOW,
                            definition.independenceGroup,
                            definition.detectionDomain,
                            mapOf("summary" to "Check skipped or not executed"),
                            observedAtElapsedMs = SystemClock.elapsedRealtime(),
                            networkEpochId = baseline.id,
                        ),
                    )
                }
            }

            // Example: if the epoch changed, the first vpn_binder sample was downgraded to RACE
            // while its repeat may be AVAILABLE, giving successfulSamples 1, classificationsMatch
            // false and epochStable false.
            val repeatValidation = buildMap {
                completeObservations.forEach { observation ->
                    val repeated = observationsWithAggressiveSupplement[observation.checkId] ?: return@forEach
                    val numericMatch = observation.availability == repeated.availability &&
                        observation.polarity == repeated.polarity
                    put(
                        observation.checkId,
                        BetaRepeatValidation(
                            successfulSamples = listOf(observation, repeated).count {
                                it.availability == ProbeAvailability.AVAILABLE
                            },
                            classificationsMatch = numericMatch,
                            epochStable = volatileReasons.isEmpty(),
                        ),
                    )
                }
                // The genl checks are validated from the two privileged batches, and only kinds
                // present in both maps get an entry.
                mapOf(
                    "beta.wireguard_genl" to PrivilegedProbeKind.WIREGUARD,
                    "beta.ovpn_genl" to PrivilegedProbeKind.OVPN,
                ).forEach { (id, kind) ->
                    val first = firstPrivileged[kind] ?: return@forEach
                    val second = postPrivileged[kind] ?: return@forEach
                    put(
                        id,
                        BetaRepeatValidation(
                            successfulSamples = listOf(first, second).count { it is PrivilegedProbeResult.Available },
                            classificationsMatch = first::class == second::class,
                            epochStable = volatileReasons.isEmpty(),
                        ),
                    )
                }
            }

            // Example: baseline id "e1" becomes "e1:changed" when the epoch moved, so evaluations
            // from stable and unstable runs get different context ids.
            val evaluationContextId = if (volatileReasons.isEmpty()) baseline.id else "${baseline.id}:changed"
            val evaluatedSignals = completeObservations.map { observation ->
                BetaEvidencePolicy.evaluate(
                    observation,
                    BetaEvaluationContext(evaluationContextId, repeatValidation),
                )
            }

            // Placeholders are excluded by matching their summary text, so an observation that
            // reports SKIPPED itself, with a different summary, is still counted. Downgraded
            // observations count as RACE.
            val availabilityCounts = completeObservations
                .filter { it.facts["summary"] != "Check skipped or not executed" }
                .groupingBy { it.availability }
                .eachCount()
            // The nine counts fill the coverage summary string in this order, with 0 for a status
            // that never occurred; the coverage finding itself is always marked available.
            val coverageFinding = Finding(
                request.context.getString(
                    R.string.beta_coverage_summary,
                    availabilityCounts[ProbeAvailability.AVAILABLE] ?: 0,
                    availabilityCounts[ProbeAvailability.UNSUPPORTED] ?: 0,
                    availabilityCounts[ProbeAvailability.PERMISSION_DENIED] ?: 0,
                    availabilityCounts[ProbeAvailability.UNAVAILABLE] ?: 0,
                    availabilityCounts[ProbeAvailability.ERROR] ?: 0,
                    availabilityCounts[ProbeAvailability.MALFORMED_RESPONSE] ?: 0,
                    availabilityCounts[ProbeAvailability.TRUNCATED] ?: 0,
                    availabilityCounts[ProbeAvailability.SKIPPED] ?: 0,
                    availabilityCounts[ProbeAvailability.RACE] ?: 0,
                ),
                false,
                false,
                true,
                checkId = "beta.coverage",
                availability = ProbeAvailability.AVAILABLE,
                maturity = EvidenceMaturity.BETA,
            )
            // Any failure while building or storing the capability cache is swallowed and does not
            // affect the returned result.
            runCatching {
                val capabilityStatuses = setOf(
                    ProbeAvailability.AVAILABLE,
                    ProbeAvailability.UNSUPPORTED,
                    ProbeAvailability.PERMISSION_DENIED,
                    ProbeAvailability.UNAVAILABLE,
                )
                // The first Available second-batch result provides the identity for the
                // fingerprint; without one, the identity fields are passed as null.
                val capabilityResult = postPrivileged.values.filterIsInstance<PrivilegedProbeResult.Available>()
                    .firstOrNull()
                val fingerprint = BetaCapabilityCache.currentFingerprint(
                    request.context,
                    request.settings.privilegedProvider,
                    capabilityResult?.identity?.uid,
                    capabilityResult?.identity?.protocolVersion,
                    capabilityResult?.identity?.backendVersion,
                )
                // Cached and current availability are combined with the map plus operator, so
                // current values replace cached ones for the same check id, and entries not seen
                // now are kept.
                val cachedAvailability = BetaCapabilityCache.load(request.context, fingerprint)
                val currentAvailability = completeObservations
                    .asSequence()
                    .filter(BetaChecksCheckerCheckAttemptCurrentClosure2x1x1x1(capabilityStatuses))
                    .groupBy { it.checkId }
                    .mapValues { it.value.first().availability }
                BetaCapabilityCache.store(
                    request.context,
                    cachedAvailability + currentAvailability,
                    fingerprint,
                )
            }

            val renderedSignals = evaluatedSignals.map { it.finding }
            // Detection and review flags come only from evaluated signals; the coverage finding is
            // appended last and never affects them.
            val category = CategoryResult(
                name = "β Бета-проверки",
                detected = evaluatedSignals.any { it.finding.detected },
                findings = renderedSignals + coverageFinding,
                needsReview = evaluatedSignals.any { it.finding.needsReview },
                evidence = evaluatedSignals.mapNotNull { it.evidence },
                maturity = EvidenceMaturity.BETA,
            )
            val result = BetaCheckResult(
                category = category,
                executionContext = contextCheck?.facts,
                availabilitySummary = availabilityCounts,
                networkEpochChanges = volatileReasons,
            )
            // The caller receives epoch stability separately from the result, using the same
            // volatile-reason test as the downgrade above.
            BetaChecksChecker.BetaCheckAttempt(result = result, epochStable = volatileReasons.isEmpty())
        }
    }
}
