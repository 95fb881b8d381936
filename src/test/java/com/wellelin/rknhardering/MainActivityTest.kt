/*
 * Checks under Robolectric that the toolbar's settings item opens SettingsActivity, by firing the
 * item and reading the intent the activity started.
 */
package com.wellelin.rknhardering

import android.content.Intent
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun menuOpensSettings() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)

        // A true result means the menu found the item and its handler took it.
        assertEquals(true, toolbar.menu.performIdentifierAction(R.id.action_settings, 0))

        // Robolectric records started intents instead of launching them; the next one is read
        // here.
        val started: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, started.component?.className)
    }
}
