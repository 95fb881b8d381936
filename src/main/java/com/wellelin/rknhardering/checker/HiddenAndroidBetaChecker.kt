/*
 * Turns the results of hidden Android binder calls, plus execution-context facts, into beta
 * observations about an active VPN, a per-app network that differs from the public one, and a UID
 * user that differs from the foreground user. Each observation helper reads a possibly failed
 * probe result and derives availability, polarity, confidence and a localized summary from it. All
 * three helpers end in the shared observation builder, so each result carries the same authority,
 * epoch id and timestamp. Nothing is cached between calls, and every call runs its probes again.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import android.net.NetworkCapabilities
import android.os.Process
import com.wellelin.rknhardering.R
import com.wellelin.rknhardering.model.BetaObservation
import com.wellelin.rknhardering.model.BetaSuppressionRuleId
import com.wellelin.rknhardering.model.DetectionDomain
import com.wellelin.rknhardering.model.EvidenceConfidence
import com.wellelin.rknhardering.model.EvidenceSource
import com.wellelin.rknhardering.model.ExecutionContextFacts
import com.wellelin.rknhardering.model.ObservationAuthority
import com.wellelin.rknhardering.model.ObservationPolarity
import com.wellelin.rknhardering.model.ProbeAvailability
import com.wellelin.rknhardering.probe.ConnectivityBinderProbe
import com.wellelin.rknhardering.probe.ConnectivityBinderSnapshot
import com.wellelin.rknhardering.probe.HiddenCallResult
import com.wellelin.rknhardering.probe.VpnManagerBinderProbe
import com.wellelin.rknhardering.probe.VpnManagerBinderSnapshot

object HiddenAndroidBetaChecker {

    /**
     * Returns the three observations in a fixed order (VPN, connectivity, foreground user), all
     * stamped with the same epoch id and elapsed time the caller passes in.
     */
    fun check(
        context: Context,
        executionFacts: ExecutionContextFacts?,
        epochId: String,
        observedAtElapsedMs: Long,
    ): List<BetaObservation> {
        // Android gives each user a UID range of 100000, so integer division yields the user id.
        // For example, UID 1010123 gives user 10.
        val currentUserId = Process.myUid() / 100000
        return listOf(
            vpnObservation(context, VpnManagerBinderProbe.inspect(currentUserId), epochId, observedAtElapsedMs),
            connectivityObservation(context, ConnectivityBinderProbe.effectiveNetworkForUid(context), epochId, observedAtElapsedMs),
            foregroundObservation(context, executionFacts, epochId, observedAtElapsedMs),
        )
    }

    /** Runs only the VPN binder check. */
    fun checkVpnOnly(
        context: Context,
        epochId: String,
        observedAtElapsedMs: Long,
    ): BetaObservation {
        val currentUserId = Process.myUid() / 100000
        return vpnObservation(context, VpnManagerBinderProbe.inspect(currentUserId), epochId, observedAtElapsedMs)
    }

    /**
     * Takes the probe result as a parameter rather than calling the probe, so any
     * HiddenCallResult, failed or partial, can be passed in. The outer call and its two nested
     * calls (config and legacyInfo) each may or may not have succeeded.
     */
    internal fun vpnObservation(
        context: Context,
        result: HiddenCallResult<VpnManagerBinderSnapshot>,
        epochId: String,
        observedAtElapsedMs: Long,
    ): BetaObservation {
        val snapshot = (result as? HiddenCallResult.Success)?.value
        val config = (snapshot?.config as? HiddenCallResult.Success)?.value
        val legacy = (snapshot?.legacyInfo as? HiddenCallResult.Success)?.value
        // An active config counts only when it also names a non-blank interface. If present is
        // true but the interface name is blank, the config is neither active nor absent.
        val configActive = config?.present == true && !config.interfaceName.isNullOrBlank()
        val legacyActive = legacy?.present == true && legacy.state == LEGACY_VPN_STATE_CONNECTED
        // Gathers failure reasons from the outer, config and legacy results in that order and
        // keeps the last one. With config Failure("x") and legacy Unsupported("y"), the stored
        // error is "y". Success results give no reason.
        val rawFacts = listOfNotNull(result, snapshot?.config, snapshot?.legacyInfo).mapNotNull {
            when (it) {
                is HiddenCallResult.Failure -> it.reason
                is HiddenCallResult.PermissionDenied -> it.reason
                is HiddenCallResult.Unsupported -> it.reason
                is HiddenCallResult.Skipped -> it.reason
                is HiddenCallResult.Unavailable -> it.reason
                else -> null
            }
        }.lastOrNull()
        // If either nested call succeeded, the whole probe counts as AVAILABLE even when the other
        // nested call failed. Only when neither succeeded are all three results ranked by
        // toAvailability.
        val hasPartialData = snapshot != null && (config != null || legacy != null)
        val availability = if (hasPartialData) ProbeAvailability.AVAILABLE else result.toAvailability(snapshot?.config, snapshot?.legacyInfo)
        val configAbsent = config?.present == false
        val legacyAbsent = legacy?.present == false
        // A negative is authoritative only when both sources report present == false. With one
        // absent and the other failed or null, the result stays INCONCLUSIVE and uses the
        // "unavailable" summary.
        val polarity = when {
            configActive || legacyActive -> ObservationPolarity.POSITIVE
            configAbsent && legacyAbsent -> ObservationPolarity.AUTHORITATIVE_NEGATIVE
            else -> ObservationPolarity.INCONCLUSIVE
        }
        val confidence = when {
            configActive || legacyActive -> EvidenceConfidence.HIGH
            else -> EvidenceConfidence.LOW
        }
        val summary = when {
            configActive || legacyActive -> context.getString(R.string.beta_vpn_binder_active)
            configAbsent && legacyAbsent -> context.getString(R.string.beta_vpn_binder_clean)
            else -> context.getString(R.string.beta_vpn_binder_unavailable)
        }
        return observation(
            checkId = "beta.vpn_binder",
            source = EvidenceSource.BETA_VPN_BINDER,
            probeGroup = "android_vpn_service",
            domain = DetectionDomain.VPN_OR_PROXY,
            availability = availability,
            polarity = polarity,
            confidence = confidence,
            summary = summary,
            epochId = epochId,
            observedAtElapsedMs = observedAtElapsedMs,
            facts = buildMap {
                rawFacts?.let { put("error", it) }
                config?.let {
                    put("config_present", it.present.toString())
                    it.interfaceName?.let { name -> put("config_interface", name) }
                }
                legacy?.let {
                    put("legacy_present", it.present.toString())
                    put("legacy_state", it.state.toString())
                }
            },
        )
    }

    /**
     * The optional override replaces the VPN transport flag read from the snapshot's capabilities,
     * so a caller can decide that input independently of the snapshot.
     */
    internal fun connectivityObservation(
        context: Context,
        result: HiddenCallResult<ConnectivityBinderSnapshot>,
        epochId: String,
        observedAtElapsedMs: Long,
        vpnTransportOverride: Boolean? = null,
    ): BetaObservation {
        val snapshot = (result as? HiddenCallResult.Success)?.value
        // Uses the override when it is given. Otherwise missing capabilities or a missing snapshot
        // count as no VPN transport.
        val observedVpnTransport = vpnTransportOverride ?: snapshot?.capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
        val differsFromPublic = snapshot?.differsFromPublicActiveNetwork == true
        // A divergence only counts as a signal together with a VPN transport.
        val divergent = differsFromPublic && observedVpnTransport
        // True when at least one of the two network handles was returned, even if the other is
        // null.
        val hasBinderData = snapshot?.effectiveNetworkHandle != null || snapshot?.publicActiveNetworkHandle != null
        // Any successful snapshot counts as available, even one where both handles are null. In
        // that case the polarity below still falls through to INCONCLUSIVE.
        val availability = if (snapshot != null) ProbeAvailability.AVAILABLE else result.toAvailability()
        return observation(
            checkId = "beta.connectivity_binder",
            source = EvidenceSource.BETA_CONNECTIVITY_BINDER,
            probeGroup = "android_connectivity",
            domain = DetectionDomain.NETWORK_PATH_DIVERGENCE,
            availability = availability,
            polarity = when {
                divergent -> ObservationPolarity.POSITIVE
                // A divergence without VPN transport is neither positive nor negative, so it stays
                // INCONCLUSIVE with LOW confidence.
                hasBinderData && !differsFromPublic -> ObservationPolarity.AUTHORITATIVE_NEGATIVE
                else -> ObservationPolarity.INCONCLUSIVE
            },
            confidence = if (divergent) EvidenceConfidence.MEDIUM else EvidenceConfidence.LOW,
            summary = when {
                divergent -> context.getString(R.string.beta_connectivity_binder_divergent)
                hasBinderData && !differsFromPublic -> context.getString(R.string.beta_connectivity_binder_consistent)
                else -> context.getString(R.string.beta_connectivity_binder_unavailable)
            },
            epochId = epochId,
            observedAtElapsedMs = observedAtElapsedMs,
            suppressionRuleIds = if (divergent) listOf(BetaSuppressionRuleId.NO_CAUSAL_COUNTER_DELTA) else emptyList(),
            facts = buildMap {
                (result.toReason())?.let { put("error", it) }
                // Null handles are written as the literal "null" so that both keys are present
                // whenever a snapshot exists.
                snapshot?.let {
                    put("effective_network", it.effectiveNetworkHandle?.toString() ?: "null")
                    put("public_network", it.publicActiveNetworkHandle?.toString() ?: "null")
                    put("differs", it.differsFromPublicActiveNetwork.toString())
                }
            },
        )
    }

    /**
     * Compares two user ids from the execution facts. Null facts, or either id missing, give
     * UNAVAILABLE and INCONCLUSIVE, and the same "checked" summary as a match.
     */
    internal fun foregroundObservation(
        context: Context,
        facts: ExecutionContextFacts?,
        epochId: String,
        observedAtElapsedMs: Long,
    ): BetaObservation {
        val uidUserId = facts?.uidDerivedUserId
        val foregroundUserId = facts?.foregroundUserId
        val comparable = uidUserId != null && foregroundUserId != null
        // For example, a UID user of 10 with foreground user 0 gives a mismatch, so the result is
        // POSITIVE with MEDIUM confidence. Equal ids give AUTHORITATIVE_NEGATIVE.
        val mismatch = comparable && uidUserId != foregroundUserId
        return observation(
            checkId = "beta.foreground_user",
            source = EvidenceSource.BETA_USER_PROFILE,
            probeGroup = "android_user_manager",
            domain = DetectionDomain.ISOLATED_PROFILE,
            availability = if (comparable) ProbeAvailability.AVAILABLE else ProbeAvailability.UNAVAILABLE,
            polarity = when {
                mismatch -> ObservationPolarity.POSITIVE
                comparable -> ObservationPolarity.AUTHORITATIVE_NEGATIVE
                else -> ObservationPolarity.INCONCLUSIVE
            },
            confidence = if (mismatch) EvidenceConfidence.MEDIUM else EvidenceConfidence.LOW,
            summary = when {
                mismatch -> context.getString(R.string.beta_foreground_user_mismatch)
                else -> context.getString(R.string.beta_foreground_user_checked)
            },
            epochId = epochId,
            observedAtElapsedMs = observedAtElapsedMs,
            facts = buildMap {
                uidUserId?.let { put("current_user", it.toString()) }
                foregroundUserId?.let { put("foreground_user", it.toString()) }
                // The comparable and mismatch flags are always recorded, even when both ids are
                // missing.
                put("comparable", comparable.toString())
                put("mismatch", mismatch.toString())
            },
        )
    }

    /**
     * Shared builder for all three checks. It fixes the authority to BINDER_SERVICE and uses
     * probeGroup as the independence group.
     */
    private fun observation(
        checkId: String,
        source: EvidenceSource,
        probeGroup: String,
        domain: DetectionDomain,
        availability: ProbeAvailability,
        polarity: ObservationPolarity,
        confidence: EvidenceConfidence,
        summary: String,
        epochId: String,
        observedAtElapsedMs: Long,
        suppressionRuleIds: List<BetaSuppressionRuleId> = emptyList(),
        facts: Map<String, String> = emptyMap(),
    ): BetaObservation {
        // The summary is added last under the "summary" key, so it replaces any facts entry with
        // that key.
        return BetaObservation(
            checkId = checkId,
            source = source,
            availability = availability,
            polarity = polarity,
            authority = ObservationAuthority.BINDER_SERVICE,
            confidence = confidence,
            independenceGroup = probeGroup,
            detectionDomain = domain,
            facts = facts + ("summary" to summary),
            suppressions = suppressionRuleIds,
            observedAtElapsedMs = observedAtElapsedMs,
            networkEpochId = epochId,
        )
    }

    /**
     * Ranks the receiver together with the non-null nested results: any PermissionDenied wins,
     * then Failure, then Unsupported, then Skipped. Success and Unavailable both fall through to
     * UNAVAILABLE. For example, outer Success with config Failure and legacy PermissionDenied
     * yields PERMISSION_DENIED.
     */
    private fun HiddenCallResult<*>.toAvailability(vararg nested: HiddenCallResult<*>?): ProbeAvailability {
        val results = listOf(this) + nested.filterNotNull()
        return when {
            results.any { it is HiddenCallResult.PermissionDenied } -> ProbeAvailability.PERMISSION_DENIED
            results.any { it is HiddenCallResult.Failure } -> ProbeAvailability.ERROR
            results.any { it is HiddenCallResult.Unsupported } -> ProbeAvailability.UNSUPPORTED
            results.any { it is HiddenCallResult.Skipped } -> ProbeAvailability.SKIPPED
            else -> ProbeAvailability.UNAVAILABLE
        }
    }

    /**
     * Applies the same mapping as the inline reason extraction in vpnObservation, but to a single
     * result. Success gives null, so no error fact is written.
     */
    private fun HiddenCallResult<*>.toReason(): String? = when (this) {
        is HiddenCallResult.Failure -> reason
        is HiddenCallResult.PermissionDenied -> reason
        is HiddenCallResult.Unsupported -> reason
        is HiddenCallResult.Skipped -> reason
        is HiddenCallResult.Unavailable -> reason
        else -> null
    }

    /**
     * Compared against the legacy VPN state in vpnObservation. Any other state leaves the legacy
     * source neither active nor absent.
     */
    private const val LEGACY_VPN_STATE_CONNECTED = 3

}
