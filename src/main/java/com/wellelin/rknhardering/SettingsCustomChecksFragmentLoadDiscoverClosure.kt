/*
 * Loads the marketplace catalog inside a coroutine and fills a horizontal strip with tiles for up
 * to three featured entries. Tapping a tile opens the marketplace. The fragment supplies the
 * context, avatar gradient, dp conversion and click target.
 */
package com.wellelin.rknhardering

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.wellelin.rknhardering.customcheck.marketplace.MarketplaceClient
import com.wellelin.rknhardering.customcheck.marketplace.MarketplaceEntry

import kotlinx.coroutines.CoroutineScope

internal class SettingsCustomChecksFragmentLoadDiscoverClosure(
    private val empty: TextView,
    private val card: View,
    private val strip: ViewGroup,
    private val fragment: SettingsCustomChecksFragment,
) : suspend (CoroutineScope) -> Unit {

    // Fills the discover strip with the top marketplace entries, or shows the empty label.
    override suspend fun invoke(scope: CoroutineScope) {
        // Any exception from the fetch becomes null, so a failure ends at the empty label instead
        // of propagating.
        val catalog = runCatching {
            MarketplaceClient.fetchCatalog(fragment.requireContext())
        }.getOrNull()

        // A null catalog counts as no entries. The comparator orders the list before the first
        // three entries are kept.
        val featured = (catalog?.entries ?: emptyList())
            .sortedWith(SettingsCustomChecksFragmentLoadDiscoverInvokeSuspendInlinedSortedByDescendingClosure1x1<MarketplaceEntry>())
            .take(3)

        if (featured.isEmpty()) {
            empty.visibility = View.VISIBLE
            return
        }

        val inflater = LayoutInflater.from(card.context)
        for (entry in featured) {
            val tile = inflater.inflate(R.layout.view_discover_featured_tile, strip, false)
            val avatarText = tile.findViewById<TextView>(R.id.featuredAvatarText)
            val nameText = tile.findViewById<TextView>(R.id.featuredName)
            val badge = tile.findViewById<ImageView>(R.id.featuredBadgeIcon)

            // For example, "  alice" gives "A", while a blank name gives "" from take(1) and is
            // replaced by "?".
            val initial = entry.name.trim().take(1).uppercase().ifBlank { "?" }
            avatarText.text = initial
            (avatarText.parent as? View)?.background =
                fragment.makeMarketAvatarGradient(entry.name)

            nameText.text = entry.name

            // Official is checked first, so an entry that is both official and verified gets the
            // blue badge.
            when {
                entry.official -> {
                    badge.visibility = View.VISIBLE
                    badge.setImageResource(R.drawable.ic_verified_blue)
                }

                entry.verified -> {
                    badge.visibility = View.VISIBLE
                    badge.setImageResource(R.drawable.ic_verified_grey)
                }

                else -> badge.visibility = View.GONE
            }

            tile.setOnClickListener { fragment.openMarketplace() }
            // The cast requires strip to be a LinearLayout. Width 0 with weight 1 splits the strip
            // evenly, so three tiles take a third each.
            val lp = (tile.layoutParams as LinearLayout.LayoutParams).apply {
                weight = 1f
                width = 0
                // childCount is read before addView, so only a tile added to an empty strip gets
                // no left gap.
                setMargins(if (strip.childCount == 0) 0 else fragment.dp(6), 0, 0, 0)
            }
            tile.layoutParams = lp
            strip.addView(tile)
        }
        strip.visibility = View.VISIBLE
    }

}
