/*
 * Keeps an evidence item unless its source maps to a group in networkGroups; an unmapped source
 * looks up null, which this String set never contains, so that item passes.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.model.EvidenceItem

internal class IndependentStableSourceFilter(
    private val networkGroups: Set<String>,
) : (EvidenceItem) -> Boolean {
    override fun invoke(item: EvidenceItem): Boolean =
        !networkGroups.contains(VerdictEngine.STABLE_NETWORK_GROUPS[item.source])
}
