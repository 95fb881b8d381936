/*
 * Shows the user's custom-check profiles and a discover strip filled by a coroutine in the view's
 * lifecycle scope. showProfiles reads the stored profiles and the active id and installs a fresh
 * adapter; a radio tap changes the active profile in CustomCheckProfileStore and calls
 * showProfiles again so the rows reflect it. The create button, a row tap and see-all each open
 * another screen through SettingsActivity. makeMarketAvatarGradient and dp are public helpers for
 * drawing market entries.
 */
package com.wellelin.rknhardering

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.wellelin.rknhardering.customcheck.CustomCheckProfile
import com.wellelin.rknhardering.customcheck.CustomCheckProfileStore
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * The custom-check profiles: the discover strip with the marketplace's top entries, and the
 * user's profiles, where a tap edits one and its radio makes it the one the scan runs with.
 */
class SettingsCustomChecksFragment : Fragment(R.layout.fragment_settings_custom_checks) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.btnCreateProfile).setOnClickListener { openEditor(null) }
        view.findViewById<View>(R.id.btnSeeAll).setOnClickListener { openMarketplace() }
        // Set once; showProfiles only swaps the adapter.
        view.findViewById<RecyclerView>(R.id.recyclerProfiles).layoutManager = LinearLayoutManager(requireContext())
        showProfiles(view)
        loadDiscover(view)
    }

    private fun loadDiscover(view: View) {
        // Runs in the view's lifecycle scope, so loading is cancelled if the view is destroyed
        // first.
        viewLifecycleOwner.lifecycleScope.launch(
            block = SettingsCustomChecksFragmentLoadDiscoverClosure(
                empty = view.findViewById(R.id.discoverEmpty),
                card = view.findViewById(R.id.discoverCard),
                strip = view.findViewById(R.id.featuredStrip),
                fragment = this,
            ),
        )
    }

    private fun showProfiles(view: View) {
        // A snapshot read once per call; changes made elsewhere show only after showProfiles runs
        // again.
        val profiles = CustomCheckProfileStore.all(requireContext())
        val activeId = CustomCheckProfileStore.active(requireContext())?.id
        // A new adapter on every call rebinds every row, so the radios follow the new active id.
        view.findViewById<RecyclerView>(R.id.recyclerProfiles).adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = profiles.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.view_profile_row, parent, false)) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // Active is worked out by id equality against the active id read when the adapter
                // was built.
                bindProfile(view, holder.itemView, profiles[position], profiles[position].id == activeId)
            }
        }
    }

    /** The radio of the active profile turns it off again, and the scan goes back to its defaults. */
    private fun bindProfile(view: View, row: View, profile: CustomCheckProfile, active: Boolean) {
        row.findViewById<TextView>(R.id.textProfileName).text = profile.name
        row.findViewById<RadioButton>(R.id.radioCheck).apply {
            isChecked = active
            setOnClickListener {
                // A tap on the active profile's radio stores null, which leaves no profile active;
                // any other tap makes this profile the active one.
                CustomCheckProfileStore.setActive(requireContext(), if (active) null else profile.id)
                showProfiles(view)
            }
        }
        // A tap on the row, outside the radio, opens the editor for this profile.
        row.setOnClickListener { openEditor(profile.id) }
    }

    private fun openEditor(profileId: String?) {
        (requireActivity() as SettingsActivity).open(SettingsCustomCheckEditorFragment.newInstance(profileId))
    }

    fun openMarketplace() {
        (requireActivity() as SettingsActivity).open(SettingsMarketplaceFragment())
    }

    /** A diagonal gradient whose hue follows the name, so an entry keeps its colours wherever it shows. */
    fun makeMarketAvatarGradient(name: String): Drawable {
        // Masking with Int.MAX_VALUE clears the sign bit so the remainder falls in 0 to under 360.
        // For example, a hash of 725 gives hue 5, and the second colour then sits 40 degrees
        // further on, at 45.
        val hue = (name.hashCode() and Int.MAX_VALUE) % 360f
        return GradientDrawable(
            GradientDrawable.Orientation.TL_BR,
            intArrayOf(
                Color.HSVToColor(floatArrayOf(hue, 0.6f, 0.75f)),
                Color.HSVToColor(floatArrayOf((hue + 40f) % 360f, 0.7f, 0.55f)),
            ),
        ).apply { shape = GradientDrawable.OVAL }
    }

    /**
     * Rounds to the nearest pixel; 8 dp at density 2.75 gives 22 px.
     */
    fun dp(value: Int): Int = (value * resources.displayMetrics.density).roundToInt()
}
