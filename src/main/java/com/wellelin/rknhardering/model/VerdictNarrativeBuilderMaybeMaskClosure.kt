/*
 * Replacement function for Regex.replace that substitutes VerdictNarrativeBuilder.maskIpv6's
 * result for each match.
 */
package com.wellelin.rknhardering.model

internal object VerdictNarrativeBuilderMaybeMaskClosure : (MatchResult) -> CharSequence {
    override fun invoke(it: MatchResult): CharSequence = VerdictNarrativeBuilder.maskIpv6(it.value)
}
