/*
 * Runs one active canary probe and turns its per-transport result rows into four evidence
 * observations: DNS-versus-HTTP address divergence, divergence across the transport matrix, TLS
 * pin mismatch, and whether a server fingerprint is present. check calls BetaCanaryClient.run with
 * the configured endpoint, then hands the run result to observations, which builds every
 * observation from that same result, epoch and timestamp. Each builder sets a detected flag, an
 * observedDirection flag and a confidence, and the shared observation helper turns these into a
 * polarity. Divergence and mismatch findings also carry suppression rule ids taken from the
 * network epoch's state.
 */
package com.wellelin.rknhardering.checker

import android.content.Context

import com.wellelin.rknhardering.R
import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.model.BetaObservation
import com.wellelin.rknhardering.model.BetaSuppressionRuleId
import com.wellelin.rknhardering.model.DetectionDomain
import com.wellelin.rknhardering.model.EvidenceConfidence
import com.wellelin.rknhardering.model.EvidenceSource
import com.wellelin.rknhardering.model.NetworkEpoch
import com.wellelin.rknhardering.model.ObservationAuthority
import com.wellelin.rknhardering.model.ObservationPolarity
import com.wellelin.rknhardering.model.ProbeAvailability
import com.wellelin.rknhardering.probe.BetaCanaryAddressFamily
import com.wellelin.rknhardering.probe.BetaCanaryClient
import com.wellelin.rknhardering.probe.BetaCanaryConfigProvider
import com.wellelin.rknhardering.probe.BetaCanaryObservation
import com.wellelin.rknhardering.probe.BetaCanaryRunResult
import com.wellelin.rknhardering.probe.BetaCanaryStatus
import com.wellelin.rknhardering.probe.BetaCanaryTransport
import java.io.IOException
import java.security.NoSuchAlgorithmException

object BetaCanaryChecker {

    /**
     * Keeps the raw run result next to the observations derived from it, so callers can use either
     * one.
     */
    data class Evaluation(
        val result: BetaCanaryRunResult,
        val observations: List<BetaObservation>,
    )

    /**
     * Nothing here catches the declared exceptions, so any thrown by the client run escape before
     * any observation is built; networkRequestsEnabled goes to the client unchanged.
     */
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun check(
        context: Context,
        epoch: NetworkEpoch,
        observedAtElapsedMs: Long,
        executionContext: ScanExecutionContext,
        networkRequestsEnabled: Boolean,
    ): Evaluation {
        val result = BetaCanaryClient.run(
            context = context,
            endpointConfig = BetaCanaryConfigProvider.configuredEndpoint(),
            executionContext = executionContext,
            networkRequestsEnabled = networkRequestsEnabled,
        )
        return Evaluation(
            result = result,
            observations = observations(context, result, epoch, observedAtElapsedMs),
        )
    }

    /**
     * Always returns exactly four observations in the order DNS, transport, TLS, server. The
     * server builder gets only the epoch id because it never adds suppressions.
     */
    internal fun observations(
        context: Context,
        result: BetaCanaryRunResult,
        epoch: NetworkEpoch,
        at: Long,
    ): List<BetaObservation> = listOf(
        dnsObservation(context, result, epoch, at),
        transportObservation(context, result, epoch, at),
        tlsObservation(context, result, epoch, at),
        serverObservation(context, result, epoch.id, at),
    )

    private fun dnsObservation(
        context: Context,
        result: BetaCanaryRunResult,
        epoch: NetworkEpoch,
        at: Long,
    ): BetaObservation {
        // Rows whose status is not AVAILABLE are dropped, so a failed probe can neither show nor
        // rule out divergence.
        val available = result.observations.filter { it.status == BetaCanaryStatus.AVAILABLE }
        // For each address family, only the first available DNS row and the first available HTTP
        // row are compared. Both must carry a hash, and the hashes must differ. Example: a family
        // with DNS hash a and HTTP hash b is divergent, while DNS hash a with an HTTP row whose
        // hash is null is not.
        val divergent = BetaCanaryAddressFamily.entries.any { family ->
            val dns = available.firstOrNull { it.family == family && it.transport == BetaCanaryTransport.DNS }
            val http = available.firstOrNull { it.family == family && it.transport == BetaCanaryTransport.HTTP }
            dns?.observedAddressHash != null &&
                http?.observedAddressHash != null &&
                dns.observedAddressHash != http.observedAddressHash
        }
        // Comparable needs only one DNS row and one HTTP row in the same family, not their hashes.
        // A family whose rows both lack hashes can therefore still yield observedDirection true.
        val comparable = BetaCanaryAddressFamily.entries.any { family ->
            available.any { it.family == family && it.transport == BetaCanaryTransport.DNS } &&
                available.any { it.family == family && it.transport == BetaCanaryTransport.HTTP }
        }
        return observation(
            checkId = "beta.dns_netid",
            source = EvidenceSource.BETA_DNS_NETID,
            group = "dns_path",
            domain = DetectionDomain.NETWORK_PATH_DIVERGENCE,
            availability = toAvailability(result),
            detected = divergent,
            observedDirection = comparable && !divergent,
            confidence = when {
                // A DNS divergence is rated HIGH; every other outcome is LOW, including a
                // confirmed match.
                divergent -> EvidenceConfidence.HIGH
                else -> EvidenceConfidence.LOW
            },
            displayText = if (divergent) {
                context.getString(R.string.beta_canary_dns_divergent)
            } else {
                context.getString(R.string.beta_canary_dns_checked)
            },
            networkEpochId = epoch.id,
            observedAtElapsedMs = at,
            suppressingConditions = if (divergent) canarySuppressions(epoch) else emptyList(),
            facts = buildMap {
                put("divergent", divergent.toString())
                put("comparable", comparable.toString())
                result.reason?.let { put("error", it) }
            },
        )
    }

    private fun transportObservation(
        context: Context,
        result: BetaCanaryRunResult,
        epoch: NetworkEpoch,
        at: Long,
    ): BetaObservation {
        // Only HTTP, TCP and UDP rows are included in the matrix; DNS and HTTPS rows are left out.
        val available = result.observations.filter {
            it.status == BetaCanaryStatus.AVAILABLE &&
                it.transport in setOf(BetaCanaryTransport.HTTP, BetaCanaryTransport.TCP, BetaCanaryTransport.UDP)
        }
        // Rows are compared only within their own address family, so different hashes across
        // families never count as divergence.
        val byFamily = available.groupBy { it.family }
        // Null hashes are dropped before counting. Example: HTTP hash x, TCP hash x and UDP null
        // give the distinct set {x} of size 1, which is not divergent.
        val divergent = byFamily.values.any { rows ->
            rows.mapNotNull { it.observedAddressHash }.distinct().size > 1
        }
        // Any family with two or more available rows is comparable, even if those rows have no
        // hashes.
        val comparable = byFamily.values.any { rows -> rows.size >= 2 }
        return observation(
            checkId = "beta.transport_matrix",
            source = EvidenceSource.BETA_TRANSPORT_MATRIX,
            group = "active_egress",
            domain = DetectionDomain.NETWORK_PATH_DIVERGENCE,
            availability = toAvailability(result),
            detected = divergent,
            observedDirection = comparable && !divergent,
            confidence = if (divergent) EvidenceConfidence.MEDIUM else EvidenceConfidence.LOW,
            displayText = if (divergent) {
                context.getString(R.string.beta_canary_transport_divergent)
            } else {
                context.getString(R.string.beta_canary_transport_checked)
            },
            networkEpochId = epoch.id,
            observedAtElapsedMs = at,
            suppressingConditions = if (divergent) canarySuppressions(epoch) else emptyList(),
            facts = buildMap {
                put("divergent", divergent.toString())
                put("comparable", comparable.toString())
                result.reason?.let { put("error", it) }
            },
        )
    }

    private fun tlsObservation(
        context: Context,
        result: BetaCanaryRunResult,
        epoch: NetworkEpoch,
        at: Long,
    ): BetaObservation {
        // HTTPS rows are taken whatever their status, so a pin mismatch is seen even on a row
        // marked unavailable.
        val tls = result.observations.filter { it.transport == BetaCanaryTransport.HTTPS }
        val mismatch = tls.any { it.failureKind == "SPKI_PIN_MISMATCH" }
        val tlsAvailable = tls.any { it.status == BetaCanaryStatus.AVAILABLE }
        // A pin mismatch counts as a usable result even if the overall run did not succeed.
        val availability = when {
            // With no HTTPS row at all, the result is UNSUPPORTED even if the overall run
            // succeeded, which makes the polarity inconclusive.
            tls.isEmpty() -> ProbeAvailability.UNSUPPORTED
            mismatch -> ProbeAvailability.AVAILABLE
            else -> toAvailability(result)
        }
        return observation(
            checkId = "beta.tls_interception",
            source = EvidenceSource.BETA_TLS_INTERCEPTION,
            group = "tls_path",
            domain = DetectionDomain.VPN_OR_PROXY,
            availability = availability,
            detected = mismatch,
            observedDirection = tlsAvailable && !mismatch,
            confidence = if (mismatch) EvidenceConfidence.HIGH else EvidenceConfidence.LOW,
            displayText = if (mismatch) {
                context.getString(R.string.beta_canary_tls_mismatch)
            } else {
                context.getString(R.string.beta_canary_tls_checked)
            },
            networkEpochId = epoch.id,
            observedAtElapsedMs = at,
            suppressingConditions = if (mismatch) {
                // TLS uses its own suppression list. An HTTP proxy adds ENTERPRISE_PROXY_CONTEXT,
                // but unlike canarySuppressions it does not check private DNS or NAT64.
                buildList {
                    add(BetaSuppressionRuleId.INSUFFICIENT_REPETITIONS)
                    // The epoch flags are nullable and are compared explicitly, so an unknown
                    // (null) state adds no suppression.
                    if (epoch.captivePortal == true) add(BetaSuppressionRuleId.CAPTIVE_PORTAL_ACTIVE)
                    if (epoch.httpProxy != null) add(BetaSuppressionRuleId.ENTERPRISE_PROXY_CONTEXT)
                    if (epoch.validated == false) add(BetaSuppressionRuleId.NETWORK_NOT_VALIDATED)
                }
            } else {
                emptyList()
            },
            facts = buildMap {
                put("pin_mismatch", mismatch.toString())
                put("available", tlsAvailable.toString())
                result.reason?.let { put("error", it) }
            },
        )
    }

    private fun serverObservation(
        context: Context,
        result: BetaCanaryRunResult,
        epochId: String,
        at: Long,
    ): BetaObservation {
        // Checks available rows of every transport; a single available row with a fingerprint hash
        // is enough.
        val hasFingerprint = result.observations.any {
            it.status == BetaCanaryStatus.AVAILABLE && it.serverFingerprintHash != null
        }
        // detected is fixed at false, so this observation is never POSITIVE. At most it is
        // AUTHORITATIVE_NEGATIVE when a fingerprint was seen and the run was available.
        return observation(
            checkId = "beta.server_fingerprint",
            source = EvidenceSource.BETA_SERVER_FINGERPRINT,
            group = "server_observation",
            domain = DetectionDomain.SYSTEM_NETWORK_CONTEXT,
            availability = toAvailability(result),
            detected = false,
            observedDirection = hasFingerprint,
            confidence = EvidenceConfidence.LOW,
            displayText = context.getString(R.string.beta_canary_server_checked),
            networkEpochId = epochId,
            observedAtElapsedMs = at,
            facts = buildMap {
                put("available", hasFingerprint.toString())
                result.reason?.let { put("error", it) }
            },
        )
    }

    private fun observation(
        checkId: String,
        source: EvidenceSource,
        group: String,
        domain: DetectionDomain,
        availability: ProbeAvailability,
        detected: Boolean,
        observedDirection: Boolean,
        confidence: EvidenceConfidence,
        displayText: String,
        networkEpochId: String,
        observedAtElapsedMs: Long,
        suppressingConditions: List<BetaSuppressionRuleId> = emptyList(),
        facts: Map<String, String> = emptyMap(),
    ): BetaObservation {
        // Availability is checked first, so an unavailable probe is never positive. Example:
        // detected true with availability ERROR gives INCONCLUSIVE. A positive result beats
        // observedDirection, and a result that is neither detected nor observed stays
        // INCONCLUSIVE.
        val polarity = when {
            availability != ProbeAvailability.AVAILABLE -> ObservationPolarity.INCONCLUSIVE
            detected -> ObservationPolarity.POSITIVE
            observedDirection -> ObservationPolarity.AUTHORITATIVE_NEGATIVE
            else -> ObservationPolarity.INCONCLUSIVE
        }
        // All four observations share the ACTIVE_CANARY authority. independenceGroup takes the
        // builder's group string, such as dns_path or tls_path.
        return BetaObservation(
            checkId = checkId,
            source = source,
            availability = availability,
            polarity = polarity,
            authority = ObservationAuthority.ACTIVE_CANARY,
            confidence = confidence,
            independenceGroup = group,
            detectionDomain = domain,
            facts = facts + ("summary" to displayText),
            suppressions = suppressingConditions,
            networkEpochId = networkEpochId,
            observedAtElapsedMs = observedAtElapsedMs,
        )
    }

    /**
     * This when has no else and must cover every BetaCanaryStatus value, so any new status has to
     * be mapped here before the code compiles. DISABLED maps to SKIPPED and FAILED maps to ERROR.
     */
    private fun toAvailability(result: BetaCanaryRunResult): ProbeAvailability = when (result.status) {
        BetaCanaryStatus.AVAILABLE -> ProbeAvailability.AVAILABLE
        BetaCanaryStatus.UNAVAILABLE -> ProbeAvailability.UNAVAILABLE
        BetaCanaryStatus.DISABLED -> ProbeAvailability.SKIPPED
        BetaCanaryStatus.UNSUPPORTED -> ProbeAvailability.UNSUPPORTED
        BetaCanaryStatus.FAILED -> ProbeAvailability.ERROR
    }

    /**
     * INSUFFICIENT_REPETITIONS is always added because each run yields a single observation. The
     * other rules are added only when the epoch reports that state explicitly.
     */
    private fun canarySuppressions(epoch: NetworkEpoch): List<BetaSuppressionRuleId> = buildList {
        add(BetaSuppressionRuleId.INSUFFICIENT_REPETITIONS)
        if (epoch.validated == false) add(BetaSuppressionRuleId.NETWORK_NOT_VALIDATED)
        if (epoch.captivePortal == true) add(BetaSuppressionRuleId.CAPTIVE_PORTAL_ACTIVE)
        if (epoch.privateDnsActive == true) add(BetaSuppressionRuleId.PRIVATE_DNS_EXPECTED)
        // Any known NAT64 prefix adds the rule, because address hashes seen through such a prefix
        // may differ for reasons other than path divergence.
        if (epoch.nat64Prefix != null) add(BetaSuppressionRuleId.NAT64_OR_CLAT_CONTEXT)
    }
}
