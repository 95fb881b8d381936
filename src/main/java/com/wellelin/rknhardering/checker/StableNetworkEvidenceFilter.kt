/*
 * Keeps only detected evidence whose source has an entry in VerdictEngine.STABLE_NETWORK_GROUPS;
 * undetected items are dropped whatever their source.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.model.EvidenceItem

internal object StableNetworkEvidenceFilter : (EvidenceItem) -> Boolean {
    override fun invoke(item: EvidenceItem): Boolean =
        item.detected && VerdictEngine.STABLE_NETWORK_GROUPS.containsKey(item.source)
}
