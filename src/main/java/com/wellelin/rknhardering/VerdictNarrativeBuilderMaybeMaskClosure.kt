/*
 * A stateless function object that replaces each regex match's text with what
 * VerdictNarrativeBuilder.maskIpv6 returns for it.
 */
package com.wellelin.rknhardering

internal object VerdictNarrativeBuilderMaybeMaskClosure : (MatchResult) -> CharSequence {
    override fun invoke(match: MatchResult): CharSequence = VerdictNarrativeBuilder.maskIpv6(match.value)
}
