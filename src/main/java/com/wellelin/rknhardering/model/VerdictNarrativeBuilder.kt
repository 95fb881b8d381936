/*
 * build reads a finished CheckResult and picks one ExposureStatus by a fixed priority. From the
 * verdict and that status it chooses the explanation and meaning strings. The facts it found
 * become label and value rows in a fixed order. reasonRows lists the signals behind the verdict
 * and falls back to a verdict-based line when there are none. Two optional notes cover home-routed
 * roaming and an active operator whitelist. The IPV4 and IPV6 patterns are shared: extractIps
 * pulls addresses out of routing findings, and maybeMask rewrites them in the masked outputs.
 */
package com.wellelin.rknhardering.model

import android.content.Context
import com.wellelin.rknhardering.R

/**
 * Turns a finished scan into the lay-language narrative under the verdict. In privacy mode every
 * address in the narrative is masked, so a shared screenshot does not carry it.
 */
object VerdictNarrativeBuilder {

    /**
     * Four dot-separated runs of one to three digits between word boundaries; the values are not
     * range-checked, so a run such as 999 still matches.
     */
    private val IPV4 = Regex("""\b\d{1,3}(?:\.\d{1,3}){3}\b""")
    /**
     * One to four hex digits, then two to seven colon groups of zero to four hex digits. Empty
     * groups let "::" compression match. At least two colons are needed, so a one-colon
     * "host:port" text never matches.
     */
    private val IPV6 = Regex("""\b[0-9A-Fa-f]{1,4}(?::[0-9A-Fa-f]{0,4}){2,7}\b""")

    /**
     * Only the explanation, the discovered row values and the reason rows pass through maybeMask.
     * The meaning rows and the two notes come straight from string resources.
     */
    fun build(context: Context, result: CheckResult, privacyMode: Boolean): VerdictNarrative {
        val bypass = result.bypassResult
        val geo = result.geoIp.geoFacts
        val rule = result.verdictDecision.ruleCode
        val remoteEndpoints = remoteEndpoints(result)
        // The underlying network's IP is preferred over the direct one. It counts as the real IP
        // only when a bypass was confirmed or rule R3 chose the verdict. With directIp set but no
        // bypass and any other rule, realIp stays null.
        val realIp = (bypass.underlyingIp ?: bypass.directIp).takeIf {
            it != null && (bypass.bypassDetected || rule == VerdictRuleCode.R3_PROBE_TARGET_DIRECT_DIVERGENCE)
        }
        // The first matching branch wins, from the most revealing status down. An Xray API result
        // alone is enough for REMOTE_ENDPOINT even with no routing addresses. A NOT_DETECTED scan
        // with nothing found ends in INSUFFICIENT.
        val exposure = when {
            realIp != null -> ExposureStatus.PUBLIC_IP
            remoteEndpoints.isNotEmpty() || bypass.xrayApiResult != null -> ExposureStatus.REMOTE_ENDPOINT
            bypass.proxyEndpoint != null -> ExposureStatus.LOCAL_PROXY
            result.verdict != Verdict.NOT_DETECTED -> ExposureStatus.TECHNICAL_SIGNAL
            else -> ExposureStatus.INSUFFICIENT
        }
        // This text becomes the value of the first discovered row.
        val exposureText = context.getString(
            when (exposure) {
                ExposureStatus.PUBLIC_IP -> R.string.narrative_exposure_public_ip
                ExposureStatus.REMOTE_ENDPOINT -> R.string.narrative_exposure_remote_endpoint
                ExposureStatus.LOCAL_PROXY -> R.string.narrative_exposure_local_proxy
                ExposureStatus.TECHNICAL_SIGNAL -> R.string.narrative_exposure_technical_signal
                ExposureStatus.INSUFFICIENT -> R.string.narrative_exposure_insufficient
            },
        )

        // listOfNotNull can drop only the beta sentence, since the other two are always present.
        // The parts are joined with spaces into one paragraph.
        val explanation = listOfNotNull(
            context.getString(
                when (result.verdict) {
                    Verdict.DETECTED -> R.string.narrative_explanation_detected
                    Verdict.NEEDS_REVIEW -> R.string.narrative_explanation_needs_review
                    Verdict.NOT_DETECTED -> R.string.narrative_explanation_not_detected
                },
            ),
            context.getString(
                when (exposure) {
                    ExposureStatus.PUBLIC_IP -> R.string.narrative_explanation_exposure_public_ip
                    ExposureStatus.REMOTE_ENDPOINT -> R.string.narrative_explanation_exposure_remote
                    ExposureStatus.LOCAL_PROXY -> R.string.narrative_explanation_exposure_local_proxy
                    ExposureStatus.TECHNICAL_SIGNAL -> R.string.narrative_explanation_exposure_technical
                    ExposureStatus.INSUFFICIENT -> R.string.narrative_explanation_exposure_insufficient
                },
            ),
            betaExplanation(context, result),
        ).joinToString(" ")

        // Always exactly two lines: one for the verdict and one for the exposure.
        val meaningRows = listOf(
            context.getString(
                when (result.verdict) {
                    Verdict.DETECTED -> R.string.narrative_meaning_detected
                    Verdict.NEEDS_REVIEW -> R.string.narrative_meaning_needs_review
                    Verdict.NOT_DETECTED -> R.string.narrative_meaning_not_detected
                },
            ),
            context.getString(
                when (exposure) {
                    ExposureStatus.PUBLIC_IP -> R.string.narrative_meaning_exposure_public_ip
                    ExposureStatus.REMOTE_ENDPOINT -> R.string.narrative_meaning_exposure_remote
                    ExposureStatus.LOCAL_PROXY -> R.string.narrative_meaning_exposure_local_proxy
                    ExposureStatus.TECHNICAL_SIGNAL -> R.string.narrative_meaning_exposure_technical
                    ExposureStatus.INSUFFICIENT -> R.string.narrative_meaning_exposure_insufficient
                },
            ),
        )

        // The exposure row is added unconditionally, so it always comes first and is never
        // filtered by row().
        val rows = mutableListOf(NarrativeRow(context.getString(R.string.narrative_label_exposure_level), exposureText))
        // Null or blank values add no row, so facts that are missing leave no gap. The order of
        // the calls below is the display order.
        fun row(label: Int, value: String?) {
            if (!value.isNullOrBlank()) rows += NarrativeRow(context.getString(label), value)
        }
        row(R.string.narrative_label_real_ip, realIp)
        // When realIp itself came from directIp, the two are equal and the direct row is skipped,
        // so the address is not shown twice.
        row(R.string.narrative_label_direct_ip, bypass.directIp?.takeIf { it != realIp })
        row(R.string.narrative_label_vpn_network_ip, bypass.vpnIp)
        row(R.string.narrative_label_proxy_ip, bypass.proxyIp)
        // The country name is preferred over the code. If both are null, the row is just the IP.
        // With no GeoIP IP there is no row.
        row(R.string.narrative_label_geo_ip, geo?.ip?.let { ip -> listOfNotNull(ip, geo.country ?: geo.countryCode).joinToString(", ") })
        val consensus = result.ipConsensus.channelIps
        val ruIp = consensus["ru_checkers"]
        val nonRuIp = consensus["non_ru_checkers"]
        // If both checker groups saw the same IP, one combined row is shown. Otherwise each group
        // that has an IP gets its own row, e.g. only an RU row when the foreign checkers gave
        // none.
        if (ruIp != null && ruIp == nonRuIp) {
            row(R.string.narrative_label_checkers_ip, ruIp)
        } else {
            row(R.string.narrative_label_ru_checkers_ip, ruIp)
            row(R.string.narrative_label_non_ru_checkers_ip, nonRuIp)
        }
        row(R.string.narrative_label_local_proxy, bypass.proxyEndpoint?.let { "${it.host}:${it.port} (${it.type})" })
        // Several packages can share the owner's uid, so only the first label is shown. When there
        // are no labels, the first package name is used instead.
        row(R.string.narrative_label_owner_app, bypass.proxyServerOwner?.let { it.appLabels.firstOrNull() ?: it.packageNames.firstOrNull() })
        row(R.string.narrative_label_xray_api, bypass.xrayApiResult?.endpoint?.let { "${it.host}:${it.port}" })
        // The first routing address gets its own row and the rest share one row joined by ", ".
        // With a single address, drop(1) joins to an empty string, which row() skips.
        row(R.string.narrative_label_remote_endpoint, remoteEndpoints.firstOrNull())
        row(R.string.narrative_label_remote_endpoint_extra, remoteEndpoints.drop(1).joinToString(", "))
        // Only the first leak with NEEDS_REVIEW status is described. Any further ones show up only
        // through the single call-transport reason in reasonRows.
        result.indirectSigns.callTransportLeaks.firstOrNull { it.status == CallTransportStatus.NEEDS_REVIEW }?.let { leak ->
            row(R.string.narrative_label_call_transport, context.getString(probeKindLabel(leak.probeKind)))
            row(R.string.narrative_label_call_transport_path, context.getString(pathLabel(leak.networkPath)))
            // Shown as "host:port" when both are known, as the host alone when the port is
            // missing, and not at all without a host.
            row(R.string.narrative_label_call_transport_target, leak.targetHost?.let { host -> leak.targetPort?.let { "$host:$it" } ?: host })
            row(R.string.narrative_label_call_transport_public_ip, leak.observedPublicIp)
            row(R.string.narrative_label_call_transport_mapped_ip, leak.mappedIp)
        }

        // Masking touches only row values; the labels are resource strings and stay as they are.
        // The whitelist note appears only when the probe ran and reported whitelistActive.
        return VerdictNarrative(
            explanation = maybeMask(explanation, privacyMode),
            exposureStatus = exposure,
            meaningRows = meaningRows,
            discoveredRows = rows.map { it.copy(value = maybeMask(it.value, privacyMode)) },
            reasonRows = reasonRows(context, result).map { maybeMask(it, privacyMode) },
            homeRoutedRoamingNote = homeRoutedRoamingNote(context, result.locationSignals.locationFacts),
            whitelistNote = result.operatorWhitelistProbe?.takeIf { it.whitelistActive }
                ?.let { context.getString(R.string.narrative_whitelist_note) },
        )
    }

    /** Keeps the first two octets: enough to tell networks apart, not to find the subscriber. */
    fun maskIpv4(value: String): String =
        value.split('.').let { if (it.size == 4) "${it[0]}.${it[1]}.*.*" else value }

    /** Keeps the first two groups, the provider's prefix. */
    fun maskIpv6(value: String): String =
        value.split(':').filter { it.isNotEmpty() }.take(2).joinToString(":", postfix = ":*")

    /**
     * All IPv4 matches come before all IPv6 ones, each in text order, whatever their positions in
     * the text. Every match is then passed through VerdictNarrativeBuilderExtractIpsClosure.
     */
    internal fun extractIps(text: String): List<String> =
        (IPV4.findAll(text) + IPV6.findAll(text)).map(VerdictNarrativeBuilderExtractIpsClosure).toList()

    /** IPv6 first, so the IPv4 pattern never sees the tail of an IPv4-mapped IPv6 address. */
    internal fun maybeMask(text: String, privacyMode: Boolean): String {
        // Without privacy mode the text is returned unchanged.
        if (!privacyMode) return text
        val ipv6Masked = IPV6.replace(text, VerdictNarrativeBuilderMaybeMaskClosure)
        return IPV4.replace(ipv6Masked, VerdictNarrativeBuilderMaybeMaskMaskedIpv4Closure)
    }

    /** Dedicated host routes of the indirect signs name the VPN server they keep outside the tunnel. */
    private fun remoteEndpoints(result: CheckResult): List<String> =
        result.indirectSigns.findings
            .filter { it.detected && it.source == EvidenceSource.ROUTING }
            .flatMap { extractIps(it.description) }
            .distinct()

    /**
     * Collects string resource ids in a fixed order and resolves them only at the end. Bypass
     * sources come only from evidence items marked detected.
     */
    private fun reasonRows(context: Context, result: CheckResult): List<String> {
        val bypass = result.bypassResult
        // As a set, repeated evidence from one source still yields one reason.
        val bypassSources = bypass.evidence.filter { it.detected }.map { it.source }.toSet()
        val geo = result.geoIp.geoFacts
        val reasons = buildList {
            if (EvidenceSource.XRAY_API in bypassSources) add(R.string.narrative_reason_xray_api)
            // Split-tunnel and local-proxy evidence share one reason, added once even when both
            // are present.
            if (EvidenceSource.SPLIT_TUNNEL_BYPASS in bypassSources || EvidenceSource.LOCAL_PROXY in bypassSources) {
                add(R.string.narrative_reason_split_tunnel)
            }
            if (EvidenceSource.UNDERLYING_NETWORK in bypassSources) add(R.string.narrative_reason_vpn_network_binding)
            // A local proxy was found but the bypass through it was not confirmed.
            if (!bypass.bypassDetected && bypass.proxyEndpoint != null) add(R.string.narrative_reason_bypass_unconfirmed)
            if (result.directSigns.detected) add(R.string.narrative_reason_direct_signs)
            if (result.indirectSigns.detected) add(R.string.narrative_reason_indirect_signs)
            // The R4 geo/location conflict reason replaces the plain foreign-GeoIP reason. The
            // foreign reason also needs the GeoIP check enabled and a known non-Russian country.
            if (result.verdictDecision.ruleCode == VerdictRuleCode.R4_LOCATION_GEO_CONFLICT) {
                add(R.string.narrative_reason_geo_location_conflict)
            } else if (geo != null && geo.enabled && geo.isForeign) {
                add(R.string.narrative_reason_geo_foreign)
            }
            // A detected comparison takes precedence, so the review reason is added only when
            // nothing was detected.
            if (result.ipComparison.detected) {
                add(R.string.narrative_reason_ip_comparison_detected)
            } else if (result.ipComparison.needsReview) {
                add(R.string.narrative_reason_ip_comparison_review)
            }
            if (result.indirectSigns.callTransportLeaks.any { it.status == CallTransportStatus.NEEDS_REVIEW }) {
                add(R.string.narrative_reason_call_transport_signal)
            }
            if (result.icmpSpoofing.detected) add(R.string.narrative_reason_icmp_signal)
            // The fallback is chosen by verdict, so the reason list is never empty.
            if (isEmpty()) {
                add(
                    when (result.verdict) {
                        Verdict.DETECTED -> R.string.narrative_reason_fallback_detected
                        Verdict.NEEDS_REVIEW -> R.string.narrative_reason_fallback_review
                        Verdict.NOT_DETECTED -> R.string.narrative_reason_fallback_clean
                    },
                )
            }
        }
        return reasons.map { context.getString(it) }
    }

    /** Only a beta decision explains itself by the kind of isolation or tampering it saw. */
    private fun betaExplanation(context: Context, result: CheckResult): String? {
        // Returns null for every rule other than R2.
        if (result.verdictDecision.ruleCode != VerdictRuleCode.R2_BETA_EVIDENCE) return null
        // Only hard-blocking-eligible beta evidence that carries a detection domain counts.
        val domains = result.betaChecks.category.evidence.filter { it.hardBlockingEligible }.mapNotNull { it.detectionDomain }
        // Tampering is named first, so it wins when isolation evidence is also present.
        return when {
            DetectionDomain.HOOK_OR_TAMPERING in domains -> context.getString(R.string.narrative_explanation_beta_tampering)
            DetectionDomain.ISOLATED_PROFILE in domains || DetectionDomain.APP_VIRTUALIZATION in domains ->
                context.getString(R.string.narrative_explanation_beta_isolation)
            else -> null
        }
    }

    /**
     * Home-routed roaming sends a roaming phone's traffic out through its home operator abroad, so
     * a foreign IP is expected then. Confirmed when a SIM reports roaming, likely otherwise.
     */
    private fun homeRoutedRoamingNote(context: Context, facts: LocationSignalsFacts?): String? {
        // No note when there are no location facts or the roaming flag is off.
        if (facts == null || !facts.homeRoutedRoaming) return null
        // The home SIM's country is preferred over the network's; it is uppercased for display.
        val country = (facts.homeSimCountryIso ?: facts.networkCountryIso)?.uppercase()
        // Four outcomes: confirmed or likely, each with or without a country. Confirmed needs a
        // SIM that reports roaming.
        return when {
            facts.anySimReportedRoaming && country != null ->
                context.getString(R.string.narrative_home_routed_roaming_confirmed_country, country)
            facts.anySimReportedRoaming -> context.getString(R.string.narrative_home_routed_roaming_confirmed)
            country != null -> context.getString(R.string.narrative_home_routed_roaming_likely_country, country)
            else -> context.getString(R.string.narrative_home_routed_roaming_likely)
        }
    }

    /**
     * The when covers every kind with no else branch, so adding a kind makes this fail to compile
     * until it is given a label.
     */
    private fun probeKindLabel(kind: CallTransportProbeKind): Int = when (kind) {
        CallTransportProbeKind.DIRECT_UDP_STUN -> R.string.narrative_value_call_transport_direct_udp_stun
        CallTransportProbeKind.PROXY_ASSISTED_UDP_STUN -> R.string.narrative_value_call_transport_proxy_assisted_udp_stun
        CallTransportProbeKind.PROXY_ASSISTED_TELEGRAM -> R.string.narrative_value_call_transport_proxy_assisted_telegram
    }

    /**
     * The path labels reuse the main card's strings, so both places show the same wording.
     */
    private fun pathLabel(path: CallTransportNetworkPath): Int = when (path) {
        CallTransportNetworkPath.ACTIVE -> R.string.main_card_call_transport_path_active
        CallTransportNetworkPath.UNDERLYING -> R.string.main_card_call_transport_path_underlying
        CallTransportNetworkPath.LOCAL_PROXY -> R.string.main_card_call_transport_path_proxy
    }
}
