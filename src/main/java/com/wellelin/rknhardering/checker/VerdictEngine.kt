package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.model.CategoryResult
import com.wellelin.rknhardering.model.CheckResult
import com.wellelin.rknhardering.model.EvidenceConfidence
import com.wellelin.rknhardering.model.EvidenceItem
import com.wellelin.rknhardering.model.EvidenceMaturity
import com.wellelin.rknhardering.model.EvidenceSource
import com.wellelin.rknhardering.model.IpCheckerGroupResult
import com.wellelin.rknhardering.model.IpConsensusResult
import com.wellelin.rknhardering.model.Verdict
import com.wellelin.rknhardering.model.VerdictDecision
import com.wellelin.rknhardering.model.VerdictParticipant
import com.wellelin.rknhardering.model.VerdictRuleCode

/**
 * The global verdict over all check results. Rules R1 to R5 are tried in order; the first rule
 * that finds the VPN decides, else the first that asks for review, else R6 falls back to the
 * categories' own flags. A review rule never hides a later rule's detection.
 */
object VerdictEngine {

    /**
     * Network facts that several sources observe. A beta item whose fact a stable item already
     * showed adds nothing independent, so R2 drops it and the stable item is weighed by R5.
     */
    val STABLE_NETWORK_GROUPS: Map<EvidenceSource, String> = mapOf(
        EvidenceSource.DIRECT_NETWORK_CAPABILITIES to "vpn_transport",
        EvidenceSource.DUMPSYS to "vpn_transport",
        EvidenceSource.BETA_VPN_BINDER to "vpn_transport",
        EvidenceSource.BETA_CONNECTIVITY_BINDER to "vpn_transport",
        EvidenceSource.VPN_INTERFACE to "tun_interface",
        EvidenceSource.NATIVE_INTERFACES to "tun_interface",
        EvidenceSource.BETA_TUN_FD to "tun_interface",
        EvidenceSource.BETA_LINK_DRIVER to "tun_interface",
        EvidenceSource.BETA_RTNL_ADDRESS to "tun_interface",
        EvidenceSource.ROUTING to "routing",
        EvidenceSource.NATIVE_ROUTES to "routing",
        EvidenceSource.BETA_ROUTE_LOOKUP to "routing",
        EvidenceSource.BETA_POLICY_RULE to "routing",
        EvidenceSource.DNS to "dns",
        EvidenceSource.BETA_DNS_NETID to "dns",
        EvidenceSource.SYSTEM_PROXY to "proxy",
        EvidenceSource.BETA_PROXY_SELECTOR to "proxy",
        EvidenceSource.LOCAL_PROXY to "local_proxy",
        EvidenceSource.BETA_SOCKET_DIAG to "local_proxy",
    )

    /** The result with its IP consensus, verdict and decision filled in. */
    fun withVerdict(draft: CheckResult): CheckResult {
        val consensus = ipConsensus(draft)
        val decision = decide(draft.copy(ipConsensus = consensus))
        return draft.copy(ipConsensus = consensus, verdict = decision.verdict, verdictDecision = decision)
    }

    fun decide(result: CheckResult): VerdictDecision {
        val candidates = listOfNotNull(
            hardBypass(result),
            betaEvidence(result),
            divergence(result),
            locationGeo(result),
            matrix(result),
        )
        return candidates.firstOrNull { it.verdict == Verdict.DETECTED }
            ?: candidates.firstOrNull()
            ?: fallback(result)
    }

    /** The public IPv4 each channel saw; a channel whose answers disagree among themselves gives none. */
    fun ipConsensus(result: CheckResult): IpConsensusResult {
        val channels = linkedMapOf<String, String>()
        result.geoIp.geoFacts?.ip?.takeIf(::isIpv4)?.let { channels["geo_ip"] = it }
        groupIp(result.ipComparison.ruGroup)?.let { channels["ru_checkers"] = it }
        groupIp(result.ipComparison.nonRuGroup)?.let { channels["non_ru_checkers"] = it }
        result.cdnPulling.responses.mapNotNull { (it.ipv4 ?: it.reportedIp)?.takeIf(::isIpv4) }
            .distinct().singleOrNull()?.let { channels["cdn"] = it }
        return IpConsensusResult(channels)
    }

    private fun hardBypass(result: CheckResult): VerdictDecision? {
        if (!result.bypassResult.bypassDetected) return null
        val sources = result.bypassResult.evidence.filter { it.detected }.map { it.source }.toSet()
        return decision(Verdict.DETECTED, VerdictRuleCode.R1_HARD_BYPASS, VerdictParticipant("bypass", sources))
    }

    private fun betaEvidence(result: CheckResult): VerdictDecision? {
        val networkGroups = stableEvidence(result).filter(StableNetworkEvidenceFilter)
            .mapNotNull { STABLE_NETWORK_GROUPS[it.source] }.toSet()
        val independent = result.betaChecks.category.evidence
            .filter { it.detected && it.hardBlockingEligible }
            .filter(IndependentStableSourceFilter(networkGroups))
        if (independent.isEmpty()) return null
        val participants = independent.groupBy(EvidenceIndependenceGroup)
            .map { (group, items) -> VerdictParticipant("beta:$group", items.map { it.source }.toSet()) }
        return VerdictDecision(Verdict.DETECTED, VerdictRuleCode.R2_BETA_EVIDENCE, participants)
    }

    /**
     * Russian and foreign services seeing different addresses means traffic is routed by
     * destination; when the Russian side sees the direct address, the real IP is exposed.
     */
    private fun divergence(result: CheckResult): VerdictDecision? {
        val ruIp = groupIp(result.ipComparison.ruGroup)
        val nonRuIp = groupIp(result.ipComparison.nonRuGroup)
        val bypass = result.bypassResult
        if (result.ipComparison.detected || (ruIp != null && nonRuIp != null && ruIp != nonRuIp)) {
            val directIps = setOfNotNull(bypass.directIp, bypass.underlyingIp)
            val rule = if (ruIp != null && ruIp in directIps) {
                VerdictRuleCode.R3_PROBE_TARGET_DIRECT_DIVERGENCE
            } else {
                VerdictRuleCode.R3_PROBE_TARGET_DIVERGENCE
            }
            return decision(Verdict.DETECTED, rule, VerdictParticipant("ip_comparison", setOf(EvidenceSource.IP_COMPARISON)))
        }
        val consensus = result.ipConsensus
        if (!consensus.crossChannelMismatch) return null
        return decision(
            Verdict.NEEDS_REVIEW,
            VerdictRuleCode.R3_CROSS_CHANNEL_MISMATCH,
            *consensus.channelIps.keys.map { VerdictParticipant(it) }.toTypedArray(),
        )
    }

    /**
     * A phone on a Russian mobile network with a foreign public IP is tunnelled, unless home-routed
     * roaming explains the foreign exit. A hosting or proxy address alone only asks for review.
     */
    private fun locationGeo(result: CheckResult): VerdictDecision? {
        val geo = result.geoIp.geoFacts?.takeIf { it.enabled } ?: return null
        val location = result.locationSignals.locationFacts
        if (location != null && location.networkIsRussia && !location.homeRoutedRoaming && geo.isForeign) {
            return decision(
                Verdict.DETECTED,
                VerdictRuleCode.R4_LOCATION_GEO_CONFLICT,
                VerdictParticipant("location", setOf(EvidenceSource.LOCATION_SIGNALS)),
                VerdictParticipant("geo_ip", setOf(EvidenceSource.GEO_IP)),
            )
        }
        if (!geo.isHosting && !geo.isProxy) return null
        return decision(Verdict.NEEDS_REVIEW, VerdictRuleCode.R4_HOSTING_REVIEW, VerdictParticipant("geo_ip", setOf(EvidenceSource.GEO_IP)))
    }

    /**
     * Confidence against independence: one HIGH group or two independent groups find the VPN; a
     * single weaker group asks for review.
     */
    private fun matrix(result: CheckResult): VerdictDecision? {
        val groups = stableEvidence(result).filter { it.detected }.groupBy(EvidenceIndependenceGroup)
        if (groups.isEmpty()) return null
        val strongest = groups.values.flatten().maxOf { it.confidence }
        val verdict = if (strongest == EvidenceConfidence.HIGH || groups.size >= 2) Verdict.DETECTED else Verdict.NEEDS_REVIEW
        val participants = groups.map { (group, items) -> VerdictParticipant(group, items.map { it.source }.toSet()) }
        return VerdictDecision(verdict, VerdictRuleCode.R5_MATRIX, participants)
    }

    /** Without evidence the categories' own flags decide; beta results never take part here. */
    private fun fallback(result: CheckResult): VerdictDecision {
        val categories = stableCategories(result)
        val detected = categories.filter { it.detected }
        val review = categories.filter { it.needsReview }
        val ipComparison = result.ipComparison
        val cdn = result.cdnPulling
        val (verdict, names) = when {
            detected.isNotEmpty() || cdn.detected -> Verdict.DETECTED to detected.map { it.name }
            review.isNotEmpty() || ipComparison.needsReview || cdn.needsReview || result.bypassResult.needsReview ->
                Verdict.NEEDS_REVIEW to review.map { it.name }
            else -> Verdict.NOT_DETECTED to emptyList()
        }
        return VerdictDecision(verdict, VerdictRuleCode.R6_FALLBACK, names.map { VerdictParticipant(it) })
    }

    private fun stableCategories(result: CheckResult): List<CategoryResult> = listOf(
        result.geoIp,
        result.directSigns,
        result.indirectSigns,
        result.locationSignals,
        result.nativeSigns,
        result.icmpSpoofing,
        result.rttTriangulation,
    )

    private fun stableEvidence(result: CheckResult): List<EvidenceItem> =
        (stableCategories(result).flatMap { it.evidence } + result.cdnPulling.evidence + result.bypassResult.evidence)
            .filter { it.maturity != EvidenceMaturity.BETA }

    /** The one IPv4 a group's services agree on, or null when they answered none or several. */
    private fun groupIp(group: IpCheckerGroupResult): String? =
        group.responses.mapNotNull { it.ip?.takeIf(::isIpv4) }.distinct().singleOrNull()

    private fun isIpv4(value: String): Boolean = IPV4.matches(value)

    private val IPV4 = Regex("""\d{1,3}(\.\d{1,3}){3}""")

    private fun decision(verdict: Verdict, rule: VerdictRuleCode, vararg participants: VerdictParticipant) =
        VerdictDecision(verdict, rule, participants.toList())
}
