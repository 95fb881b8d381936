/*
 * Replacement function for Regex.replace that substitutes VerdictNarrativeBuilder.maskIpv4's
 * result for each match.
 */
package com.wellelin.rknhardering.model

internal object VerdictNarrativeBuilderMaybeMaskMaskedIpv4Closure : (MatchResult) -> CharSequence {
    override fun invoke(it: MatchResult): CharSequence = VerdictNarrativeBuilder.maskIpv4(it.value)
}
