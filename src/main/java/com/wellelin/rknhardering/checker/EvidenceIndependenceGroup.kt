/*
 * Function object that returns an evidence item's independence group, so it can serve as a
 * grouping key.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.model.EvidenceItem

internal object EvidenceIndependenceGroup : (EvidenceItem) -> String {
    override fun invoke(item: EvidenceItem): String = item.independenceGroup
}
