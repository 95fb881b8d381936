/*
 * Pings a set of domestic and foreign hosts in parallel and compares their round-trip times to
 * build one CategoryResult. check first gates on the config flag and on the resolved home country,
 * and only "RU" goes on to measure. Each target gets one IO-dispatched ping through
 * Dependencies.ping, and the result is reduced to a TargetOutcome holding its median RTT and
 * jitter. Group medians, probe counts and the share of high-jitter targets then drive one when
 * that sets the verdict. The outcomes are rendered twice, as findings and as evidence items.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.R
import com.wellelin.rknhardering.customcheck.RttTriangulationConfig
import com.wellelin.rknhardering.model.CategoryResult
import com.wellelin.rknhardering.model.EvidenceConfidence
import com.wellelin.rknhardering.model.EvidenceItem
import com.wellelin.rknhardering.model.EvidenceSource
import com.wellelin.rknhardering.model.Finding
import com.wellelin.rknhardering.model.GeoIpFacts
import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.util.HomeCountryResolver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import java.util.Locale

object RttTriangulationChecker {

    private const val CATEGORY = "RTT triangulation"

    /**
     * Built-in hosts counted in the RU group, added only when builtinTargetsEnabled is set.
     */
    internal val RU_TARGETS = listOf(
        "yandex.ru",
        "mail.ru",
        "vk.com",
        "ok.ru",
        "sberbank.ru",
        "gosuslugi.ru",
    )

    internal val FOREIGN_TARGETS = listOf(
        "google.com",
        "cloudflare.com",
        "aws.amazon.com",
        "azure.microsoft.com",
        "digitalocean.com",
        "hetzner.com",
    )

    /**
     * When non-null, replaces the default Dependencies for every later check call; it is read once
     * per call, before any ping starts.
     */
    internal var dependenciesOverride: Dependencies? = null

    /**
     * Lowers confidence by one step, and LOW stays LOW; check applies it only when highJitter is
     * set.
     */
    fun downgrade(confidence: EvidenceConfidence): EvidenceConfidence {
        return when (confidence) {
            EvidenceConfidence.HIGH -> EvidenceConfidence.MEDIUM
            EvidenceConfidence.MEDIUM -> EvidenceConfidence.LOW
            EvidenceConfidence.LOW -> EvidenceConfidence.LOW
        }
    }

    /**
     * Sorts a copy; an odd count takes the middle element and an even count averages the two
     * middle ones, e.g. [30, 10, 20, 40] sorts to [10, 20, 30, 40], mid = 2, result (20 + 30) / 2
     * = 25. An empty list gives null, which check treats as unavailable.
     */
    fun median(values: List<Double>): Double? {
        if (values.isEmpty()) return null
        val sorted = values.sorted()
        val mid = sorted.size / 2
        return if (sorted.size % 2 != 0) {
            sorted[mid]
        } else {
            (sorted[mid - 1] + sorted[mid]) / 2.0
        }
    }

    suspend fun check(
        config: RttTriangulationConfig,
        context: Context,
        geoFacts: GeoIpFacts?,
        resolverConfig: DnsResolverConfig,
    ): CategoryResult {
        if (!config.enabled) {
            return CategoryResult(CATEGORY, false, emptyList())
        }
        val homeCountry = HomeCountryResolver.resolve(context, geoFacts)
        // An unresolved country yields an inconclusive, review-flagged result without sending any
        // pings.
        if (homeCountry.country == null) {
            return CategoryResult(
                CATEGORY,
                false,
                listOf(
                    Finding(
                        context.getString(R.string.checker_rtt_summary_inconclusive),
                        false,
                        true,
                        false,
                        false,
                        EvidenceSource.RTT_TRIANGULATION,
                        EvidenceConfidence.LOW,
                    )
                ),
                true,
            )
        }
        // Any country other than RU returns the unsupported summary, again without pinging.
        if (homeCountry.country != "RU") {
            return CategoryResult(
                CATEGORY,
                false,
                listOf(
                    Finding(
                        context.getString(R.string.checker_rtt_summary_unsupported_country),
                        false,
                        true,
                        false,
                        false,
                        EvidenceSource.RTT_TRIANGULATION,
                        EvidenceConfidence.LOW,
                    )
                ),
                true,
            )
        }

        val deps = dependenciesOverride ?: Dependencies()
        // A zero or negative pingCount falls back to 4.
        val pingCount = if (config.pingCount > 0) config.pingCount else 4
        // Integer division truncates, so 2500 ms becomes 2 s, and anything under 2000 ms is
        // clamped to 1 s.
        val timeoutSec = maxOf(1, config.timeoutMs / 1000)

        // Built-in RU hosts come first, then foreign ones, then custom ones; duplicates are kept,
        // so a repeated host is pinged and counted twice.
        val targets: List<TargetSpec> = buildList {
            if (config.builtinTargetsEnabled) {
                RU_TARGETS.forEach { add(TargetSpec(it, TargetGroup.RU)) }
                FOREIGN_TARGETS.forEach { add(TargetSpec(it, TargetGroup.FOREIGN)) }
            }
            // Blank hosts are skipped; expectedLocation "RU" in any letter case selects the RU
            // group, and every other value selects FOREIGN.
            config.customTargets
                .filter { it.host.isNotBlank() }
                .forEach { add(TargetSpec(it.host, if (it.expectedLocation.equals("RU", true)) TargetGroup.RU else TargetGroup.FOREIGN)) }
        }

        // coroutineScope waits for every ping, and awaitAll keeps the target order. If one ping
        // throws, the siblings are cancelled and the exception leaves check.
        val outcomes = coroutineScope {
            targets.map { target ->
                async(Dispatchers.IO) {
                    val result = deps.ping(target.host, pingCount, timeoutSec, resolverConfig)
                    // A ping error records no IP, zero received and pingCount as sent, and leaves
                    // the median unset.
                    if (result.error != null) {
                        TargetOutcome(target, null, 0, pingCount, null, null)
                    } else {
                        val recvRatio = if (pingCount > 0)
                            result.packetsReceived.toDouble() / pingCount.toDouble()
                        else 0.0
                        // Samples above 250 ms are discarded before the median and jitter are
                        // computed.
                        val cleaned = result.rttSamples.filterNot { it > 250.0 }
                        // The target counts as unreachable when under half the packets came back
                        // or no sample survived the filter, e.g. 1 of 4 gives 0.25 and fails, 2 of
                        // 4 gives 0.5 and passes; the IP and counts are still kept.
                        if (recvRatio < 0.5 || cleaned.isEmpty()) {
                            TargetOutcome(
                                spec = target,
                                ip = result.host,
                                received = result.packetsReceived,
                                sent = result.packetsSent,
                                medianRtt = null,
                                jitter = null,
                            )
                        } else {
                            val median = median(cleaned)
                            // Jitter is the spread of the kept samples, e.g. [20, 35, 90] gives
                            // 70; a single sample gives 0.
                            val jitter = if (cleaned.size > 1) {
                                cleaned.max() - cleaned.min()
                            } else 0.0
                            TargetOutcome(
                                spec = target,
                                ip = result.host,
                                received = result.packetsReceived,
                                sent = result.packetsSent,
                                medianRtt = median,
                                jitter = jitter,
                            )
                        }
                    }
                }
            }.awaitAll()
        }

        val ruOutcomes = outcomes.filter { it.spec.group == TargetGroup.RU }
        val foreignOutcomes = outcomes.filter { it.spec.group == TargetGroup.FOREIGN }
        // Each group median is the median of per-target medians, with unreachable targets left
        // out.
        val ruMedian = median(ruOutcomes.mapNotNull { it.medianRtt })
        val foreignMedian = median(foreignOutcomes.mapNotNull { it.medianRtt })

        val ruProbesOk = ruOutcomes.count { it.medianRtt != null }
        val foreignProbesOk = foreignOutcomes.count { it.medianRtt != null }
        // Fewer than two reachable targets in either group makes the whole result unavailable,
        // whatever the medians are.
        val hasUnavailable = ruProbesOk < 2 || foreignProbesOk < 2

        // More than half of the reachable targets with jitter above 60 ms lowers the confidence
        val totalReachable = outcomes.count { it.medianRtt != null }
        val highJitterCount = outcomes.count { it.medianRtt != null && (it.jitter ?: 0.0) > 60.0 }
        // E.g. 3 of 5 reachable targets above 60 ms gives 0.6 and sets the flag; 2 of 4 gives
        // exactly 0.5 and does not.
        val highJitter = totalReachable > 0 && highJitterCount.toDouble() / totalReachable > 0.5

        val detected: Boolean
        val detectionConfidence: EvidenceConfidence
        val needsReview: Boolean
        val summaryRes: Int
        val isError: Boolean

        // Branch order matters: the unavailable case wins over every RTT comparison.
        when {
            hasUnavailable -> {
                detected = false
                detectionConfidence = EvidenceConfidence.LOW
                needsReview = true
                summaryRes = R.string.checker_rtt_summary_unavailable
                isError = true
            }
            // E.g. RU 120 ms against foreign 90 ms is detected at MEDIUM, RU 120 against foreign
            // 150 falls to the review branch at LOW, and an RU median of 70 lands in the clean
            // branch.
            ruMedian != null &&
                ruMedian > 80.0 &&
                foreignMedian != null &&
                ruMedian > foreignMedian -> {
                detected = true
                detectionConfidence = EvidenceConfidence.MEDIUM
                needsReview = true
                summaryRes = R.string.checker_rtt_summary_detected
                isError = false
            }
            ruMedian != null && ruMedian > 80.0 && foreignMedian != null && ruMedian <= foreignMedian -> {
                detected = false
                detectionConfidence = EvidenceConfidence.LOW
                needsReview = true
                summaryRes = R.string.checker_rtt_summary_needs_review
                isError = false
            }
            else -> {
                detected = false
                detectionConfidence = EvidenceConfidence.MEDIUM
                needsReview = false
                summaryRes = R.string.checker_rtt_summary_clean
                isError = false
            }
        }

        // High jitter turns MEDIUM into LOW; this affects only the summary finding, not the
        // evidence items.
        val evidenceConfidence = if (highJitter) downgrade(detectionConfidence) else detectionConfidence

        val summary = context.getString(summaryRes)
        val summaryFinding = Finding(
            summary,
            detected,
            needsReview,
            false,
            isError,
            EvidenceSource.RTT_TRIANGULATION,
            evidenceConfidence,
        )

        val homeLabel = context.getString(R.string.checker_rtt_target_home)
        val foreignLabel = context.getString(R.string.checker_rtt_target_foreign)
        val unavailableValue = context.getString(R.string.checker_rtt_value_unavailable)
        // Rounds to whole milliseconds with Locale.US so the decimal format does not depend on the
        // device locale; null prints the unavailable string.
        fun fmt(value: Double?): String = value?.let { String.format(Locale.US, "%.0f", it) } ?: unavailableValue

        // The 80.0 passed here is the same threshold used by the when branches and the evidence
        // flag.
        val medianFinding = Finding(
            context.getString(
                R.string.checker_rtt_finding_medians,
                fmt(ruMedian),
                fmt(foreignMedian),
                80.0,
            ),
            false,
            false,
            true,
        )

        // One finding per outcome, in target order; reachable targets show packet counts, median
        // and jitter.
        val targetFindings = outcomes.map { outcome ->
            val groupLabel = when (outcome.spec.group) {
                TargetGroup.RU -> homeLabel
                TargetGroup.FOREIGN -> foreignLabel
            }
            val desc = if (outcome.medianRtt != null) {
                context.getString(
                    R.string.checker_rtt_finding_target,
                    groupLabel,
                    outcome.spec.host,
                    outcome.ip,
                    outcome.received,
                    outcome.sent,
                    outcome.medianRtt,
                    outcome.jitter ?: 0.0,
                )
            } else {
                // The IP is null after a ping error and is passed to the format unchanged.
                context.getString(
                    R.string.checker_rtt_finding_target_unreachable,
                    groupLabel,
                    outcome.spec.host,
                    outcome.ip,
                )
            }
            Finding(desc, false, false, true)
        }

        val extraNotes = buildList {
            if (detected) {
                add(Finding(context.getString(R.string.checker_rtt_finding_threshold_note), false, false, true))
            }
            if (highJitter) {
                add(Finding(context.getString(R.string.checker_rtt_finding_jitter_note), false, false, true))
            }
        }

        // Fixed order: summary, medians, optional notes, then the per-target lines.
        val findings = listOf(summaryFinding, medianFinding) + extraNotes + targetFindings

        // Uses the same label strings as the findings, fetched again for each outcome.
        val evidence = outcomes.map { outcome ->
            val groupLabel = when (outcome.spec.group) {
                TargetGroup.RU -> context.getString(R.string.checker_rtt_target_home)
                TargetGroup.FOREIGN -> context.getString(R.string.checker_rtt_target_foreign)
            }
            val display = if (outcome.medianRtt != null) {
                context.getString(
                    R.string.checker_rtt_evidence_template,
                    "[$groupLabel] ${outcome.spec.host}",
                    outcome.medianRtt,
                    outcome.jitter ?: 0.0,
                )
            } else {
                context.getString(
                    R.string.checker_rtt_evidence_unreachable,
                    "[$groupLabel] ${outcome.spec.host}",
                )
            }
            // An item is flagged only when the overall verdict is detected and this RU target's
            // own median exceeds 80 ms, so an RU host at 40 ms stays unflagged even on detection.
            val itemDetected = detected && outcome.spec.group == TargetGroup.RU &&
                outcome.medianRtt != null && outcome.medianRtt > 80.0
            // Evidence confidence is fixed at MEDIUM and ignores the jitter downgrade.
            EvidenceItem(
                source = EvidenceSource.RTT_TRIANGULATION,
                detected = itemDetected,
                confidence = EvidenceConfidence.MEDIUM,
                description = display,
            )
        }

        return CategoryResult(
            CATEGORY,
            detected,
            findings,
            needsReview,
            evidence,
        )
    }

    /**
     * The default ping delegates to PingExecutor.ping; dependenciesOverride can supply another
     * function with the same signature.
     */
    data class Dependencies(
        val ping: suspend (
            host: String,
            count: Int,
            timeoutSec: Int,
            resolverConfig: DnsResolverConfig,
        ) -> PingResult = { host, count, timeoutSec, resolverConfig ->
            PingExecutor.ping(host, count, timeoutSec, resolverConfig)
        },
    )

    private data class TargetSpec(val host: String, val group: TargetGroup)

    private enum class TargetGroup { RU, FOREIGN }

    /**
     * medianRtt null marks the target as unreachable in every later step; ip comes from the ping
     * result's host.
     */
    private data class TargetOutcome(
        val spec: TargetSpec,
        val ip: String?,
        val received: Int,
        val sent: Int,
        val medianRtt: Double?,
        val jitter: Double?,
    )
}
