package com.wellelin.rknhardering

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's settings store: the pref_* keys that the settings screens write and the scan reads.
 */
object AppUiSettings {
    private const val PREFS_NAME = "app_ui_settings"

    fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
