/*
 * Turns each regex match into its matched text, for collecting matched strings.
 */
package com.wellelin.rknhardering.model

internal object VerdictNarrativeBuilderExtractIpsClosure : (MatchResult) -> String {
    override fun invoke(it: MatchResult): String = it.value
}
