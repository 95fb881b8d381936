package com.wellelin.rknhardering

import android.Manifest
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.ReleaseFeedStub

@RunWith(RobolectricTestRunner::class)
class StartupTest {

    @get:Rule
    val temp = TemporaryFolder()
    private var completed = 0

    @After
    fun stopFeed() = ReleaseFeedStub.stop()

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun AlertDialog.title() = findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    private fun AlertDialog.click(button: Int) {
        getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Starts with update checks answered "off", so that only the test's own check runs. */
    private fun startWithUpdateChecksOff(): MainActivity {
        AppUiSettings.prefs(RuntimeEnvironment.getApplication()).edit { putBoolean(KEY_AUTO_UPDATE, false) }
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Runs the update check as the start-up does; returns the dialog it shows, if any. */
    private fun checkForUpdate(activity: MainActivity): AlertDialog? {
        ShadowDialog.reset()
        val job = activity.lifecycleScope.launch { activity.runAppUpdateCheck { completed++ } }
        while (job.isActive) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return ShadowDialog.getLatestDialog() as AlertDialog?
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
    fun newerReleaseShowsTheDialogUntilItsVersionIsSkipped() {
        ReleaseFeedStub.serve()
        val activity = startWithUpdateChecksOff()

        val dialog = checkForUpdate(activity)!!
        assertEquals(activity.getString(R.string.update_dialog_title), dialog.title())
        assertEquals(0, completed)
        dialog.click(AlertDialog.BUTTON_NEUTRAL)
        assertEquals(1, completed)
        assertEquals("v2.12.0", AppUiSettings.prefs(activity).getString(AppUpdateChecker.KEY_SKIPPED_VERSION, null))

        assertNull(checkForUpdate(activity))
        assertEquals(2, completed)
    }

    @Test
    fun equalReleaseOrFailedFetchShowsNothing() {
        val activity = startWithUpdateChecksOff()
        val releases = temp.newFile().apply {
            writeText("""[{"tag_name":"v2.11.0","html_url":"https://example.org/","published_at":"2026-12-01T00:00:00Z"}]""")
        }
        ReleaseFeedStub.serve(releases)
        assertNull(checkForUpdate(activity))
        assertEquals(1, completed)

        ReleaseFeedStub.stop()
        assertNull(checkForUpdate(activity))
        assertEquals(2, completed)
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
