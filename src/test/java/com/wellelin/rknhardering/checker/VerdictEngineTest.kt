/*
 * Checks VerdictEngine.withVerdict, which picks a verdict and the rule code that decided it from a
 * CheckResult. Each case builds a minimal result that triggers one rule. The helpers fill every
 * category with empty defaults, so a case sets only the evidence, facts, bypass state or checker
 * IPs it needs. The cases follow the rules in priority order: hard bypass, beta evidence, checker
 * divergence, cross-channel mismatch, location and hosting, the evidence matrix, then the
 * category-flag fallback. Several cases combine two triggers to show which rule wins.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.model.BetaCheckResult
import com.wellelin.rknhardering.model.BypassResult
import com.wellelin.rknhardering.model.CategoryResult
import com.wellelin.rknhardering.model.CheckResult
import com.wellelin.rknhardering.model.EvidenceConfidence
import com.wellelin.rknhardering.model.EvidenceItem
import com.wellelin.rknhardering.model.EvidenceMaturity
import com.wellelin.rknhardering.model.EvidenceSource
import com.wellelin.rknhardering.model.GeoIpFacts
import com.wellelin.rknhardering.model.IpCheckerGroupResult
import com.wellelin.rknhardering.model.IpCheckerResponse
import com.wellelin.rknhardering.model.IpCheckerScope
import com.wellelin.rknhardering.model.IpComparisonResult
import com.wellelin.rknhardering.model.LocationSignalsFacts
import com.wellelin.rknhardering.model.Verdict
import com.wellelin.rknhardering.model.VerdictRuleCode
import org.junit.Assert.assertEquals
import org.junit.Test

class VerdictEngineTest {

    /**
     * A stable item marked detected, at MEDIUM confidence unless another is given. The source name
     * doubles as its text.
     */
    private fun evidence(source: EvidenceSource, confidence: EvidenceConfidence = EvidenceConfidence.MEDIUM) =
        EvidenceItem(source, true, confidence, source.name)

    /**
     * A HIGH beta item that is eligible for hard blocking. group becomes its independenceGroup.
     */
    private fun beta(source: EvidenceSource, group: String) = EvidenceItem(
        source, true, EvidenceConfidence.HIGH, source.name,
        maturity = EvidenceMaturity.BETA, independenceGroup = group, hardBlockingEligible = true,
    )

    /**
     * The items become the category's evidence with no findings. detected and review set the flags
     * that the fallback rule reads when no evidence decides.
     */
    private fun category(vararg items: EvidenceItem, detected: Boolean = false, review: Boolean = false) =
        CategoryResult("c", detected, emptyList(), review, items.toList())

    /**
     * Each IP becomes one checker response that reuses the IP and the scope. No IPs gives a group
     * with no responses.
     */
    private fun group(scope: IpCheckerScope, vararg ips: String) =
        IpCheckerGroupResult(scope.name, false, "", "", ips.map { IpCheckerResponse(it, "u", scope, it, null) })

    /**
     * The starting verdict is NOT_DETECTED, so any other verdict seen in an assertion was set by
     * the engine. ru and nonRu fill the RU and NON_RU checker groups.
     */
    private fun result(
        geo: CategoryResult = category(),
        direct: CategoryResult = category(),
        indirect: CategoryResult = category(),
        location: CategoryResult = category(),
        bypass: BypassResult = BypassResult(),
        betaEvidence: List<EvidenceItem> = emptyList(),
        ru: Array<String> = emptyArray(),
        nonRu: Array<String> = emptyArray(),
    ) = CheckResult(
        geoIp = geo,
        ipComparison = IpComparisonResult(false, false, false, "", group(IpCheckerScope.RU, *ru), group(IpCheckerScope.NON_RU, *nonRu)),
        directSigns = direct,
        indirectSigns = indirect,
        locationSignals = location,
        bypassResult = bypass,
        verdict = Verdict.NOT_DETECTED,
        betaChecks = BetaCheckResult(CategoryResult("β", false, emptyList(), evidence = betaEvidence)),
    )

    /**
     * Both the rule code and the verdict are asserted, because one rule such as R5_MATRIX or
     * R6_FALLBACK can give different verdicts.
     */
    private fun assertDecision(verdict: Verdict, rule: VerdictRuleCode, result: CheckResult) {
        val decided = VerdictEngine.withVerdict(result)
        assertEquals(rule, decided.verdictDecision.ruleCode)
        assertEquals(verdict, decided.verdict)
    }

    @Test
    fun rulesInOrderDetectionBeforeReview() {
        // A hard bypass wins over everything else present.
        assertDecision(
            Verdict.DETECTED,
            VerdictRuleCode.R1_HARD_BYPASS,
            result(
                bypass = BypassResult(bypassDetected = true),
                betaEvidence = listOf(beta(EvidenceSource.BETA_XFRM, "xfrm")),
                ru = arrayOf("1.1.1.1"),
                nonRu = arrayOf("2.2.2.2"),
            ),
        )
        // Beta evidence alone decides; the same fact already shown by a stable source does not.
        assertDecision(Verdict.DETECTED, VerdictRuleCode.R2_BETA_EVIDENCE, result(betaEvidence = listOf(beta(EvidenceSource.BETA_TUN_FD, "tun"))))
        // The tun fact is also present as a stable VPN_INTERFACE item, so the beta rule steps
        // aside. The one MEDIUM item then only reaches review through the matrix.
        assertDecision(
            Verdict.NEEDS_REVIEW,
            VerdictRuleCode.R5_MATRIX,
            result(indirect = category(evidence(EvidenceSource.VPN_INTERFACE)), betaEvidence = listOf(beta(EvidenceSource.BETA_TUN_FD, "tun"))),
        )
        // Russian and foreign checkers see different IPs; the Russian one is the direct IP.
        assertDecision(Verdict.DETECTED, VerdictRuleCode.R3_PROBE_TARGET_DIVERGENCE, result(ru = arrayOf("1.1.1.1"), nonRu = arrayOf("2.2.2.2")))
        // The same divergence, but the bypass direct IP equals the RU checker's IP, which the
        // engine reports under its own rule code.
        assertDecision(
            Verdict.DETECTED,
            VerdictRuleCode.R3_PROBE_TARGET_DIRECT_DIVERGENCE,
            result(bypass = BypassResult(directIp = "1.1.1.1"), ru = arrayOf("1.1.1.1"), nonRu = arrayOf("2.2.2.2")),
        )
        // GeoIP and the checkers disagree: review, but a later detecting rule still wins.
        val geoElsewhere = category().copy(geoFacts = GeoIpFacts(ip = "3.3.3.3", countryCode = "RU"))
        // The GeoIP address differs from the only RU checker IP and there is no NON_RU IP, so
        // there is no divergence and the mismatch rule applies.
        assertDecision(Verdict.NEEDS_REVIEW, VerdictRuleCode.R3_CROSS_CHANNEL_MISMATCH, result(geo = geoElsewhere, ru = arrayOf("1.1.1.1")))
        // Adding one HIGH direct item to the same input moves the decision to the matrix.
        assertDecision(
            Verdict.DETECTED,
            VerdictRuleCode.R5_MATRIX,
            result(geo = geoElsewhere, ru = arrayOf("1.1.1.1"), direct = category(evidence(EvidenceSource.DIRECT_NETWORK_CAPABILITIES, EvidenceConfidence.HIGH))),
        )
    }

    @Test
    fun locationAgainstGeoIp() {
        // GeoIP places the exit abroad while the location signals report a Russian network.
        val foreign = category().copy(geoFacts = GeoIpFacts(countryCode = "NL"))
        val russianNetwork = category().copy(locationFacts = LocationSignalsFacts(networkIsRussia = true))
        assertDecision(Verdict.DETECTED, VerdictRuleCode.R4_LOCATION_GEO_CONFLICT, result(geo = foreign, location = russianNetwork))
        // Home-routed roaming explains a foreign exit.
        val roaming = category().copy(locationFacts = LocationSignalsFacts(networkIsRussia = true, homeRoutedRoaming = true))
        // With roaming flagged, nothing before the fallback fires, and all category flags are
        // false.
        assertDecision(Verdict.NOT_DETECTED, VerdictRuleCode.R6_FALLBACK, result(geo = foreign, location = roaming))
        // A Russian GeoIP country with the hosting flag set asks for review under its own rule
        // code.
        assertDecision(
            Verdict.NEEDS_REVIEW,
            VerdictRuleCode.R4_HOSTING_REVIEW,
            result(geo = category().copy(geoFacts = GeoIpFacts(countryCode = "RU", isHosting = true))),
        )
    }

    @Test
    fun matrixAndFallback() {
        // One HIGH group, or two independent groups, detect; one weaker group asks for review.
        assertDecision(Verdict.DETECTED, VerdictRuleCode.R5_MATRIX, result(direct = category(evidence(EvidenceSource.DIRECT_NETWORK_CAPABILITIES, EvidenceConfidence.HIGH))))
        // Two MEDIUM items from different sources in different categories detect.
        assertDecision(
            Verdict.DETECTED,
            VerdictRuleCode.R5_MATRIX,
            result(direct = category(evidence(EvidenceSource.SYSTEM_PROXY)), indirect = category(evidence(EvidenceSource.ROUTING))),
        )
        // Both items share ROUTING as their source, and neither is HIGH, so the result is only
        // review.
        assertDecision(
            Verdict.NEEDS_REVIEW,
            VerdictRuleCode.R5_MATRIX,
            result(indirect = category(evidence(EvidenceSource.ROUTING), evidence(EvidenceSource.ROUTING, EvidenceConfidence.LOW))),
        )
        // Without evidence the categories' flags decide.
        assertDecision(Verdict.DETECTED, VerdictRuleCode.R6_FALLBACK, result(indirect = category(detected = true)))
        // The review flag alone gives NEEDS_REVIEW.
        assertDecision(Verdict.NEEDS_REVIEW, VerdictRuleCode.R6_FALLBACK, result(location = category(review = true)))
        // All defaults: no evidence and all flags false.
        assertDecision(Verdict.NOT_DETECTED, VerdictRuleCode.R6_FALLBACK, result())
    }
}
