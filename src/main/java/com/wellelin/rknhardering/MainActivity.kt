package com.wellelin.rknhardering

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.appbar.MaterialToolbar

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.inflateMenu(R.menu.menu_main)
        toolbar.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.action_settings) {
                startActivity(Intent(this, SettingsActivity::class.java))
                true
            } else {
                false
            }
        }
    }

    /**
     * The colours of [semantic] in the chosen colour-vision palette. A palette without a colour for
     * the meaning (the default one has no error colour, none of the others a neutral one, blue-yellow
     * no error) draws it in the neutral grey.
     */
    fun statusVisual(semantic: StatusSemantic): StatusVisual {
        val neutral = R.color.status_neutral to R.color.status_neutral_container
        val colors = when (colorVisionMode()) {
            ColorVisionMode.OFF -> when (semantic) {
                StatusSemantic.CLEAN -> R.color.status_green to R.color.status_green_container
                StatusSemantic.REVIEW -> R.color.status_amber to R.color.status_amber_container
                StatusSemantic.DETECTED -> R.color.status_red to R.color.status_red_container
                StatusSemantic.ERROR, StatusSemantic.NEUTRAL -> neutral
            }
            ColorVisionMode.RED_GREEN -> when (semantic) {
                StatusSemantic.CLEAN -> R.color.status_cvd_clean to R.color.status_cvd_clean_container
                StatusSemantic.REVIEW -> R.color.status_cvd_review to R.color.status_cvd_review_container
                StatusSemantic.DETECTED -> R.color.status_cvd_detected to R.color.status_cvd_detected_container
                StatusSemantic.ERROR -> R.color.status_cvd_error to R.color.status_cvd_error_container
                StatusSemantic.NEUTRAL -> neutral
            }
            ColorVisionMode.BLUE_YELLOW -> when (semantic) {
                StatusSemantic.CLEAN -> R.color.status_tritan_clean to R.color.status_tritan_clean_container
                StatusSemantic.REVIEW -> R.color.status_tritan_review to R.color.status_tritan_review_container
                StatusSemantic.DETECTED -> R.color.status_tritan_detected to R.color.status_tritan_detected_container
                StatusSemantic.ERROR, StatusSemantic.NEUTRAL -> neutral
            }
            ColorVisionMode.ACHROMATOPSIA -> when (semantic) {
                StatusSemantic.CLEAN -> R.color.status_achromatopsia_clean to R.color.status_achromatopsia_clean_container
                StatusSemantic.REVIEW -> R.color.status_achromatopsia_review to R.color.status_achromatopsia_review_container
                StatusSemantic.DETECTED ->
                    R.color.status_achromatopsia_detected to R.color.status_achromatopsia_detected_container
                StatusSemantic.ERROR -> R.color.status_achromatopsia_error to R.color.status_achromatopsia_error_container
                StatusSemantic.NEUTRAL -> neutral
            }
        }
        return StatusVisual(ContextCompat.getColor(this, colors.first), ContextCompat.getColor(this, colors.second))
    }

    /**
     * The palette stored by the accessibility settings under pref_color_vision_mode (the constant's
     * name); unset or unknown means OFF.
     */
    fun colorVisionMode(): ColorVisionMode {
        val stored = AppUiSettings.prefs(this).getString("pref_color_vision_mode", null)
        return ColorVisionMode.entries.firstOrNull { it.name == stored } ?: ColorVisionMode.OFF
    }
}
