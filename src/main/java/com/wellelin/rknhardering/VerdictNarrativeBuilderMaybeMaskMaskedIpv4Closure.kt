/*
 * A stateless function object that replaces each regex match's text with what
 * VerdictNarrativeBuilder.maskIpv4 returns for it.
 */
package com.wellelin.rknhardering

internal object VerdictNarrativeBuilderMaybeMaskMaskedIpv4Closure : (MatchResult) -> CharSequence {
    override fun invoke(match: MatchResult): CharSequence = VerdictNarrativeBuilder.maskIpv4(match.value)
}
