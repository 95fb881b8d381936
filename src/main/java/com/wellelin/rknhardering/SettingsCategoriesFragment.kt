/*
 * Lists three settings screens (beta checks, debug, custom checks), each row titled and marked on
 * or off. The values are read once when the view is created, and a tap opens that row's screen
 * through SettingsActivity.
 */
package com.wellelin.rknhardering

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.wellelin.rknhardering.customcheck.CustomCheckProfileStore

/**
 * The settings categories, one row per screen; each row shows whether its screen's main switch is on.
 */
class SettingsCategoriesFragment : Fragment(R.layout.fragment_settings_categories) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The two switches default to off when never stored.
        val prefs = AppUiSettings.prefs(requireContext())
        bindRow(view, R.id.rowBetaChecks, R.string.settings_cat_beta_checks,
            prefs.getBoolean("pref_beta_checks_enabled", false)) { SettingsBetaChecksFragment() }
        bindRow(view, R.id.rowDebug, R.string.settings_cat_debug,
            prefs.getBoolean("pref_tun_probe_debug_enabled", false)) { SettingsDebugFragment() }
        // Custom checks count as on whenever a profile is active; no switch is stored for them.
        bindRow(view, R.id.rowCustomChecks, R.string.settings_cat_custom_checks,
            CustomCheckProfileStore.active(requireContext()) != null) { SettingsCustomChecksFragment() }
    }

    private fun bindRow(root: View, @IdRes rowId: Int, @StringRes title: Int, on: Boolean, screen: () -> Fragment) {
        val row = root.findViewById<View>(rowId)
        row.findViewById<TextView>(R.id.rowTitle).setText(title)
        row.findViewById<TextView>(R.id.rowValue).setText(if (on) R.string.settings_value_on else R.string.settings_value_off)
        // The host has to be SettingsActivity or the cast throws; the lambda builds a new fragment
        // on every tap.
        row.setOnClickListener { (requireActivity() as SettingsActivity).open(screen()) }
    }
}
