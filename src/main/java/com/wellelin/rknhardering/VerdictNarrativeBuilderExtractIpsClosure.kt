/*
 * A stateless function object that maps each regex match to its matched text, unchanged.
 */
package com.wellelin.rknhardering

internal object VerdictNarrativeBuilderExtractIpsClosure : (MatchResult) -> String {
    override fun invoke(match: MatchResult): String = match.value
}
