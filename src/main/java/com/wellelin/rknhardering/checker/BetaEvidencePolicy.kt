/*
 * Turns one beta observation into a display finding and, if it counts as positive evidence, an
 * evidence item. evaluate first adds suppression rules when the registered check definition
 * disagrees with the observation or the network epoch has changed. Any suppression downgrades the
 * result to low-confidence informational output. Hard blocking further needs HIGH confidence, an
 * authority listed as hard for the check, and repeat validation taken from the context.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.model.BetaObservation
import com.wellelin.rknhardering.model.BetaSuppressionRuleId
import com.wellelin.rknhardering.model.EvidenceConfidence
import com.wellelin.rknhardering.model.EvidenceItem
import com.wellelin.rknhardering.model.EvidenceMaturity
import com.wellelin.rknhardering.model.Finding
import com.wellelin.rknhardering.model.ObservationPolarity
import com.wellelin.rknhardering.model.ProbeAvailability

object BetaEvidencePolicy {
    fun evaluate(
        observation: BetaObservation,
        context: BetaEvaluationContext,
    ): EvaluatedBetaEvidence {
        // Copied so that adding rules leaves the observation's own set untouched; as a set, adding
        // a rule that is already present changes nothing.
        val suppressions = observation.suppressions.toMutableSet()
        val definition = BetaCheckRegistry.get(observation.checkId)
        if (
            definition == null ||
            definition.source != observation.source ||
            definition.detectionDomain != observation.detectionDomain ||
            definition.independenceGroup != observation.independenceGroup ||
            (definition.expectedAuthority != null && definition.expectedAuthority != observation.authority)
        ) {
            // An unregistered check id, or any mismatch in source, domain, independence group or a
            // non-null expected authority, suppresses the observation.
            suppressions += BetaSuppressionRuleId.ABI_OR_PARSER_MISMATCH
        }
        // Skipped when either epoch is null, so a missing epoch never suppresses on its own.
        if (
            observation.networkEpochId != null &&
            context.networkEpochId != null &&
            observation.networkEpochId != context.networkEpochId
        ) {
            suppressions += BetaSuppressionRuleId.NETWORK_EPOCH_CHANGED
        }

        val ruleIds = suppressions.toList()
        // Only an available, positive, unsuppressed observation keeps its raw confidence;
        // everything else is reported as LOW.
        val unsuppressedPositive =
            observation.availability == ProbeAvailability.AVAILABLE &&
                observation.polarity == ObservationPolarity.POSITIVE &&
                ruleIds.isEmpty()
        val publicConfidence =
            if (unsuppressedPositive) observation.confidence else EvidenceConfidence.LOW
        // Falls back to the check id when facts have no summary; the summary key is then dropped
        // from the finding's facts.
        val summary = observation.facts["summary"]
            ?: observation.checkId
        val repeatValidation = context.repeatValidations[observation.checkId]
        // A missing repeat validation makes this false. Example: a HIGH positive with 3 successful
        // samples, matching classifications and a stable epoch is still not eligible if its
        // authority is outside hardAuthorities.
        val hardBlockingEligible =
            unsuppressedPositive &&
                publicConfidence == EvidenceConfidence.HIGH &&
                definition != null &&
                definition.source == observation.source &&
                definition.detectionDomain == observation.detectionDomain &&
                definition.independenceGroup == observation.independenceGroup &&
                observation.authority in definition.hardAuthorities &&
                repeatValidation?.successfulSamples?.let { it >= 2 } == true &&
                repeatValidation.classificationsMatch &&
                repeatValidation.epochStable

        // Eligible gives detected; a positive at MEDIUM or HIGH that is not eligible gives
        // needsReview; anything suppressed, non-positive or unavailable is informational; ERROR,
        // MALFORMED_RESPONSE or TRUNCATED availability also sets isError.
        val finding = Finding(
            description = summary,
            detected = hardBlockingEligible,
            needsReview =
                unsuppressedPositive &&
                    publicConfidence != EvidenceConfidence.LOW &&
                    !hardBlockingEligible,
            isInformational = !unsuppressedPositive,
            isError = observation.availability in setOf(
                ProbeAvailability.ERROR,
                ProbeAvailability.MALFORMED_RESPONSE,
                ProbeAvailability.TRUNCATED,
            ),
            source = observation.source,
            confidence = publicConfidence,
            maturity = EvidenceMaturity.BETA,
            checkId = observation.checkId,
            availability = observation.availability,
            rawConfidence = observation.confidence,
            suppressionRuleIds = ruleIds,
            facts = observation.facts - "summary",
            independenceGroup = observation.independenceGroup,
            detectionDomain = observation.detectionDomain,
        )
        // Evidence exists only for unsuppressed positives, and even then it is marked
        // hard-blocking only when eligible.
        val evidence = if (unsuppressedPositive) {
            EvidenceItem(
                source = observation.source,
                detected = true,
                confidence = publicConfidence,
                description = summary,
                maturity = EvidenceMaturity.BETA,
                checkId = observation.checkId,
                independenceGroup = observation.independenceGroup,
                detectionDomain = observation.detectionDomain,
                hardBlockingEligible = hardBlockingEligible,
            )
        } else {
            null
        }
        // Original and final confidence differ only when a non-positive or suppressed outcome
        // forced a non-LOW raw value down to LOW.
        return EvaluatedBetaEvidence(
            finding = finding,
            evidence = evidence,
            originalConfidence = observation.confidence,
            finalConfidence = publicConfidence,
            suppressionRuleIds = ruleIds,
        )
    }
}
