/*
 * Pings blocked and control hosts in parallel and turns the replies into one summary finding, one
 * informational finding per host and at most one evidence item. check builds the target list and
 * pings every host on the IO dispatcher through the RTT check's ping hook. It pairs each target
 * with its result by position, then sorts the pairs into blocked hosts that replied and control
 * hosts with a sample under the RTT floor. A single when picks the summary string, and detected,
 * unavailable, needs review and confidence are all read back from that choice, so a new case must
 * be handled in both places.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.R
import com.wellelin.rknhardering.customcheck.IcmpSpoofingConfig
import com.wellelin.rknhardering.customcheck.IcmpTarget
import com.wellelin.rknhardering.model.CategoryResult
import com.wellelin.rknhardering.model.EvidenceConfidence
import com.wellelin.rknhardering.model.EvidenceItem
import com.wellelin.rknhardering.model.EvidenceSource
import com.wellelin.rknhardering.model.Finding
import com.wellelin.rknhardering.network.DnsResolverConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import java.util.Locale

/**
 * Pings hosts that the home network blocks and control hosts that answer anywhere. A VPN that
 * tunnels ICMP makes blocked hosts reply; one that answers pings itself replies faster than any
 * real round trip to a control host could.
 */
object IcmpSpoofingChecker {

    /**
     * Targets without isControl are judged only by whether any packet came back; even one reply
     * out of three counts.
     */
    internal val BLOCKED_TARGETS = listOf(
        "facebook.com",
        "instagram.com",
        "linkedin.com",
    )

    /**
     * Control hosts are judged by their RTT samples, and whether any of them replied decides if
     * silent blocked hosts mean anything.
     */
    internal val CONTROL_TARGETS = listOf(
        "yandex.ru",
        "vk.com",
    )

    /**
     * Both values go unchanged to deps.ping for every host; what they mean in practice is up to
     * the ping hook.
     */
    private const val PING_COUNT = 3
    private const val TIMEOUT_SEC = 2

    /** No reply from a host on the internet comes back within a millisecond over a phone's link. */
    private const val MIN_REAL_RTT_MS = 1.0

    /** The ping hook is the RTT check's: both checks ping through PingExecutor. */
    internal var dependenciesOverride: RttTriangulationChecker.Dependencies? = null

    suspend fun check(
        context: Context,
        resolverConfig: DnsResolverConfig,
        config: IcmpSpoofingConfig,
    ): CategoryResult {
        val name = context.getString(R.string.main_card_icmp_spoofing)
        // A disabled check pings nothing and reports detected false with no findings.
        if (!config.enabled) return CategoryResult(name, false, emptyList())
        // An override, once set, replaces the real pinging for every later call until it is
        // cleared.
        val deps = dependenciesOverride ?: RttTriangulationChecker.Dependencies()
        // Built-in targets come first, then the custom ones with a non-blank host; duplicates are
        // kept, so a host in both lists is pinged and listed twice.
        val targets = buildList {
            if (config.builtinTargetsEnabled) {
                BLOCKED_TARGETS.forEach { add(IcmpTarget(it)) }
                CONTROL_TARGETS.forEach { add(IcmpTarget(it, isControl = true)) }
            }
            addAll(config.customTargets.filter { it.host.isNotBlank() })
        }
        val results = coroutineScope {
            // awaitAll returns results in the order of targets, and the zip below relies on that
            // order; a ping that throws cancels the others and makes the whole check throw.
            targets.map { async(Dispatchers.IO) { deps.ping(it.host, PING_COUNT, TIMEOUT_SEC, resolverConfig) } }.awaitAll()
        }
        val outcomes = targets.zip(results)

        // Uses the target's label when it has one, else its host, joined with the default ", "
        // separator.
        fun hosts(list: List<Pair<IcmpTarget, PingResult>>) = list.joinToString { it.first.label ?: it.first.host }
        // For example, a blocked host with 1 of 3 packets back counts as replied, and a control
        // host with samples [0.4, 12.0] counts as too fast because 0.4 < 1.0.
        val blockedReplied = outcomes.filter { (target, result) -> !target.isControl && result.packetsReceived > 0 }
        val controlTooFast = outcomes.filter { (target, result) ->
            target.isControl && result.rttSamples.any { it < MIN_REAL_RTT_MS }
        }
        val controlReplied = outcomes.any { (target, result) -> target.isControl && result.packetsReceived > 0 }

        val summaryRes: Int
        val evidenceText: String?
        when {
            // all() is true on an empty list, so having no targets at all also gives the
            // unavailable summary.
            outcomes.all { it.second.error != null } -> {
                summaryRes = R.string.checker_icmp_summary_unavailable
                evidenceText = null
            }
            // The combined case must come before the two single-sign cases, or it would never be
            // reached.
            blockedReplied.isNotEmpty() && controlTooFast.isNotEmpty() -> {
                summaryRes = R.string.checker_icmp_summary_both_suspicious
                evidenceText = context.getString(R.string.checker_icmp_evidence_both, hosts(blockedReplied), hosts(controlTooFast))
            }
            blockedReplied.isNotEmpty() -> {
                summaryRes = R.string.checker_icmp_summary_blocked_replied
                evidenceText = context.getString(R.string.checker_icmp_evidence_blocked_replied, hosts(blockedReplied))
            }
            controlTooFast.isNotEmpty() -> {
                summaryRes = R.string.checker_icmp_summary_control_too_fast
                evidenceText = context.getString(R.string.checker_icmp_evidence_control_too_fast, hosts(controlTooFast))
            }
            // With no control reply, silent blocked hosts may only mean that ICMP is dropped.
            !controlReplied -> {
                summaryRes = R.string.checker_icmp_summary_inconclusive
                evidenceText = null
            }
            else -> {
                summaryRes = R.string.checker_icmp_summary_clean
                evidenceText = null
            }
        }
        // evidenceText is set only in the three suspicious branches, so it alone decides detected.
        val detected = evidenceText != null
        val unavailable = summaryRes == R.string.checker_icmp_summary_unavailable
        val needsReview = summaryRes == R.string.checker_icmp_summary_inconclusive
        // Two signs that agree weigh more than either alone.
        val confidence = when {
            // With both signs the confidence is HIGH, with one sign MEDIUM, and in every other
            // case LOW.
            summaryRes == R.string.checker_icmp_summary_both_suspicious -> EvidenceConfidence.HIGH
            detected -> EvidenceConfidence.MEDIUM
            else -> EvidenceConfidence.LOW
        }

        val summary = Finding(
            context.getString(summaryRes),
            detected,
            needsReview,
            false,
            unavailable,
            EvidenceSource.ICMP_SPOOFING,
            confidence,
        )
        val targetFindings = outcomes.map { (target, result) ->
            val fastest = result.rttSamples.minOrNull()?.let { String.format(Locale.US, "%.2f", it) } ?: "-"
            Finding(
                context.getString(
                    if (target.isControl) R.string.checker_icmp_target_control else R.string.checker_icmp_target_blocked,
                    target.label ?: target.host,
                    result.host ?: result.error,
                    result.packetsReceived,
                    result.packetsSent,
                    fastest,
                ),
                isInformational = true,
            )
        }
        val evidence = listOfNotNull(
            evidenceText?.let { EvidenceItem(EvidenceSource.ICMP_SPOOFING, true, confidence, it) },
        )
        // The summary finding always comes first in the list, followed by one finding per target
        // in ping order.
        return CategoryResult(name, detected, listOf(summary) + targetFindings, needsReview, evidence)
    }
}
