/*
 * A debug settings screen with one switch that mirrors the boolean preference
 * pref_tun_probe_debug_enabled, which defaults to off.
 */
package com.wellelin.rknhardering

import android.content.SharedPreferences
import android.os.Bundle
import android.view.View

import androidx.core.content.edit
import androidx.fragment.app.Fragment

import com.google.android.material.materialswitch.MaterialSwitch

class SettingsDebugFragment : Fragment(R.layout.fragment_settings_debug) {

    private lateinit var prefs: SharedPreferences
    private lateinit var switchTunProbeDebug: MaterialSwitch

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        prefs = AppUiSettings.prefs(requireContext())
        switchTunProbeDebug = view.findViewById(R.id.switchTunProbeDebug)

        // The stored value is applied before the listener is attached, so restoring it does not
        // trigger a write back.
        switchTunProbeDebug.isChecked = prefs.getBoolean("pref_tun_probe_debug_enabled", false)

        // Each toggle is saved at once through the KTX edit block.
        switchTunProbeDebug.setOnCheckedChangeListener { _, isChecked ->
            prefs.edit { putBoolean("pref_tun_probe_debug_enabled", isChecked) }
        }
    }
}
