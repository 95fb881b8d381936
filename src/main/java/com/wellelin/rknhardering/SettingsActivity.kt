package com.wellelin.rknhardering

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.MaterialToolbar

/**
 * Hosts the settings categories and, above them on the back stack, the screen a row opens.
 */
class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.settingsFragmentContainer, SettingsCategoriesFragment())
                .commit()
        }
    }

    fun open(screen: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.settingsFragmentContainer, screen)
            .addToBackStack(null)
            .commit()
    }
}
