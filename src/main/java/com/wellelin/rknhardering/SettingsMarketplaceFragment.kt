/*
 * Shows the marketplace catalog as a list, sorted by downloads with the highest first.
 * onViewCreated sets up the list and the retry button, then calls load. load shows the spinner and
 * hides the error and empty views, fetches the catalog in a coroutine tied to the view's
 * lifecycle, and afterwards shows either the error block or the empty text. Each load, whether the
 * first or a retry, installs a new adapter.
 */
package com.wellelin.rknhardering

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.wellelin.rknhardering.customcheck.marketplace.MarketplaceClient
import com.wellelin.rknhardering.customcheck.marketplace.MarketplaceEntry
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * The marketplace's catalog, most downloaded first, with a retry when it cannot be fetched.
 */
class SettingsMarketplaceFragment : Fragment(R.layout.fragment_settings_marketplace) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.recyclerMarketplace).layoutManager = LinearLayoutManager(requireContext())
        view.findViewById<View>(R.id.btnRetry).setOnClickListener { load(view) }
        load(view)
    }

    private fun load(view: View) {
        val loading = view.findViewById<View>(R.id.progressLoading)
        val error = view.findViewById<View>(R.id.layoutError)
        val empty = view.findViewById<View>(R.id.textEmpty)
        loading.visibility = View.VISIBLE
        error.visibility = View.GONE
        empty.visibility = View.GONE
        // The view lifecycle scope cancels this coroutine when the view is destroyed, so the view
        // updates below do not run after that.
        viewLifecycleOwner.lifecycleScope.launch {
            val entries = try {
                MarketplaceClient.fetchCatalog(requireContext()).entries
                    .sortedWith(SettingsCustomChecksFragmentLoadDiscoverInvokeSuspendInlinedSortedByDescendingClosure1x1())
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that it ends the coroutine instead of appearing as a
                // load error.
                throw e
            } catch (e: Exception) {
                // A failure without a message falls back to a generic string. entries then becomes
                // null, which keeps the empty text hidden.
                view.findViewById<TextView>(R.id.textError).text = e.message ?: getString(R.string.marketplace_error_unknown)
                error.visibility = View.VISIBLE
                null
            }
            loading.visibility = View.GONE
            // The empty text shows only when a fetch succeeded with zero entries. After an error,
            // null == true is false, so it stays hidden.
            empty.visibility = if (entries?.isEmpty() == true) View.VISIBLE else View.GONE
            // After an error the adapter is empty, which also clears a list left by an earlier
            // successful load.
            view.findViewById<RecyclerView>(R.id.recyclerMarketplace).adapter = entriesAdapter(entries.orEmpty())
        }
    }

    private fun entriesAdapter(entries: List<MarketplaceEntry>) = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = entries.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.view_marketplace_item, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val entry = entries[position]
            val item = holder.itemView
            item.findViewById<TextView>(R.id.textItemName).text = entry.name
            item.findViewById<TextView>(R.id.textItemAuthor).text = getString(R.string.marketplace_by_author, entry.author)
            item.findViewById<TextView>(R.id.textItemDescription).text = entry.description
            // An official entry shows only the official badge, so no item shows both badges.
            item.findViewById<View>(R.id.badgeOfficial).visibility = if (entry.official) View.VISIBLE else View.GONE
            item.findViewById<View>(R.id.badgeVerified).visibility =
                if (entry.verified && !entry.official) View.VISIBLE else View.GONE
        }
    }
}
