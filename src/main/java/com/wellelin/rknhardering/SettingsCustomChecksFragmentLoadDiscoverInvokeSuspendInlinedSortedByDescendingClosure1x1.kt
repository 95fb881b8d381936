package com.wellelin.rknhardering

import com.wellelin.rknhardering.customcheck.marketplace.MarketplaceEntry

/**
 * The discover strip's order: the most downloaded entries first.
 */
internal class SettingsCustomChecksFragmentLoadDiscoverInvokeSuspendInlinedSortedByDescendingClosure1x1<T : MarketplaceEntry> :
    Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(b.downloads, a.downloads)
}
