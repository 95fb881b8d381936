package com.wellelin.rknhardering.customcheck

import android.content.Context
import androidx.core.content.edit
import com.google.gson.Gson
import com.wellelin.rknhardering.AppUiSettings

/**
 * The user's profiles, kept as JSON in the app's settings store beside the id of the active one.
 * The screens write here and the scan reads the active profile from here (MainViewModel hands it
 * to CheckSettings.load), so an edit reaches the next scan.
 */
object CustomCheckProfileStore {
    private const val KEY_PROFILES = "pref_custom_check_profiles"
    private const val KEY_ACTIVE = "pref_custom_check_active_profile"
    private val gson = Gson()

    fun all(context: Context): List<CustomCheckProfile> =
        AppUiSettings.prefs(context).getString(KEY_PROFILES, null)
            ?.let { gson.fromJson(it, Array<CustomCheckProfile>::class.java).toList() }
            .orEmpty()

    /** Replaces the stored profile with the same id, or adds it after the others. */
    fun save(context: Context, profile: CustomCheckProfile) {
        val profiles = all(context).toMutableList()
        val index = profiles.indexOfFirst { it.id == profile.id }
        if (index >= 0) profiles[index] = profile else profiles += profile
        AppUiSettings.prefs(context).edit { putString(KEY_PROFILES, gson.toJson(profiles)) }
    }

    /** The profile the scan runs with; null when none is active, and the scan keeps its defaults. */
    fun active(context: Context): CustomCheckProfile? {
        val id = AppUiSettings.prefs(context).getString(KEY_ACTIVE, null) ?: return null
        return all(context).firstOrNull { it.id == id }
    }

    fun setActive(context: Context, id: String?) {
        AppUiSettings.prefs(context).edit { putString(KEY_ACTIVE, id) }
    }
}
