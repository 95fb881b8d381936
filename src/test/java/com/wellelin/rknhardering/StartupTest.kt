package com.wellelin.rknhardering

import android.Manifest
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartupTest {

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun AlertDialog.title() = findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    private fun AlertDialog.click(button: Int) {
        getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun firstLaunchAsksAboutUpdatesThenForThePermissions() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val onboarding = latestDialog()
        assertEquals(activity.getString(R.string.auto_update_onboarding_title), onboarding.title())

        onboarding.click(AlertDialog.BUTTON_NEGATIVE)
        assertFalse(AppUiSettings.prefs(activity).getBoolean(KEY_AUTO_UPDATE, true))
        val permissions = latestDialog()
        assertEquals(activity.getString(R.string.main_perm_title), permissions.title())

        permissions.click(AlertDialog.BUTTON_POSITIVE)
        val requested = shadowOf(activity).lastRequestedPermission.requestedPermissions.toList()
        assertTrue(
            requested.containsAll(
                listOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.NEARBY_WIFI_DEVICES,
                ),
            ),
        )

        // The answer is kept: the next start goes straight to the permissions.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(activity.getString(R.string.main_perm_title), latestDialog().title())
    }

    @Test
    fun versionsCompareByNumberWithPrefixAndDifferingLengths() {
        assertTrue(AppUpdateChecker.isNewerVersion("2.11.0", "v2.12"))
        assertTrue(AppUpdateChecker.isNewerVersion("2.11.0", "2.11.0.1"))
        assertTrue(AppUpdateChecker.isNewerVersion("2.9.9", "V2.10.0"))
        assertFalse(AppUpdateChecker.isNewerVersion("2.11.0", "v2.11"))
        assertFalse(AppUpdateChecker.isNewerVersion("2.11.0", "2.10.12"))
    }
}
