/*
 * Bundles every check category's outcome and the final verdict into one immutable record that
 * callers build and read. Optional categories default to empty, disabled or null placeholders, so
 * a result can be built from the required categories alone. Two extension functions render
 * descriptions with one consistent beta marker.
 */
package com.wellelin.rknhardering.model

import com.wellelin.rknhardering.diagnostics.DiagnosticSnapshot
import com.wellelin.rknhardering.probe.OperatorWhitelistProbeResult
import com.wellelin.rknhardering.probe.TunProbeDiagnostics

/**
 * The marker is the Greek beta followed by a space, so it is stripped or added only together with
 * that space.
 */
private const val BETA_PREFIX = "\u03b2 "

/**
 * Because verdictDecision's default is computed from verdict at construction, copy() with a new
 * verdict keeps the old verdictDecision.
 */
data class CheckResult(
    val geoIp: CategoryResult,
    val ipComparison: IpComparisonResult,
    val cdnPulling: CdnPullingResult = CdnPullingResult.empty(),
    val directSigns: CategoryResult,
    val indirectSigns: CategoryResult,
    val locationSignals: CategoryResult,
    val bypassResult: BypassResult,
    val verdict: Verdict,
    val tunProbeDiagnostics: TunProbeDiagnostics? = null,
    val nativeSigns: CategoryResult = CategoryResult(
        "",
        false,
        emptyList(),
    ),
    val betaChecks: BetaCheckResult = BetaCheckResult.disabled(),
    val icmpSpoofing: CategoryResult = CategoryResult(
        "",
        false,
        emptyList(),
    ),
    val rttTriangulation: CategoryResult = CategoryResult(
        "",
        false,
        emptyList(),
    ),
    val ipConsensus: IpConsensusResult = IpConsensusResult.empty(),
    val operatorWhitelistProbe: OperatorWhitelistProbeResult? = null,
    val customProfileId: String? = null,
    val customProfileName: String? = null,
    val domainReachability: DomainReachabilityResult = DomainReachabilityResult.empty(),
    val verdictDecision: VerdictDecision = VerdictDecision(verdict, VerdictRuleCode.UNSPECIFIED, emptyList()),
    val diagnosticSnapshot: DiagnosticSnapshot? = null,
)

// Beta findings are shown with a single leading beta marker, whether or not the description already has one.
fun Finding.displayDescription(): String {
    /**
     * Stripping first keeps the marker single: a BETA "β x" stays "β x", while a non-beta "β x"
     * becomes "x".
     */
    val base = description.removePrefix(BETA_PREFIX)
    return if (maturity == EvidenceMaturity.BETA) BETA_PREFIX + base else base
}

fun EvidenceItem.displayDescription(): String {
    val base = description.removePrefix(BETA_PREFIX)
    return if (maturity == EvidenceMaturity.BETA) BETA_PREFIX + base else base
}
