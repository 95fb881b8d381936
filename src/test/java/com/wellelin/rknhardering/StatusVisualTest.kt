/*
 * Checks that every ColorVisionMode gives the clean, review and detected statuses three different
 * colours, and that no two modes share a palette.
 */
package com.wellelin.rknhardering

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatusVisualTest {

    @Test
    fun statusVisualGivesDistinctColoursPerMode() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // One instance serves every mode, so the palettes can differ only if it reads the stored
        // mode on each call.
        val statusVisual = StatusVisualReference(activity)
        val palettes = ColorVisionMode.entries.map { mode ->
            AppUiSettings.prefs(activity).edit().putString("pref_color_vision_mode", mode.name).commit()
            assertEquals(mode, ColorVisionModeReference(activity).invoke())
            val colors = listOf(StatusSemantic.CLEAN, StatusSemantic.REVIEW, StatusSemantic.DETECTED)
                .map { statusVisual(it).color }
            assertEquals("three statuses in $mode", 3, colors.toSet().size)
            colors
        }
        // Lists compare by value, so this counts distinct palettes.
        assertEquals(ColorVisionMode.entries.size, palettes.toSet().size)
    }
}
