/*
 * Checks the dialogs MainActivity shows at start under Robolectric: the auto-update question on
 * first launch, then the permission request, and, with update checks on, the update dialog when
 * ReleaseFeedStub's feed lists a newer release. startWithUpdateChecksOn stores the update switch
 * as on, clears earlier dialogs and polls for the first dialog of a fresh start. Each test stops
 * the feed afterwards, and the last test checks the version comparison directly.
 */
package com.wellelin.rknhardering

import android.Manifest
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

    /**
     * Gives each test a scratch folder for its release file, removed after the test.
     */
    @get:Rule
    val temp = TemporaryFolder()

    @After
    fun stopFeed() = ReleaseFeedStub.stop()

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * The !! fails the test at once if the dialog has no title view.
     */
    private fun AlertDialog.title() = findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    private fun AlertDialog.click(button: Int) {
        getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Starts the app with update checks on and returns the first dialog it shows. */
    private fun startWithUpdateChecksOn(): AlertDialog {
        AppUiSettings.prefs(RuntimeEnvironment.getApplication()).edit { putBoolean(KEY_AUTO_UPDATE, true) }
        // Clearing earlier dialogs makes the first dialog found below belong to this start.
        ShadowDialog.reset()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Up to 1000 turns of 10 ms, about 10 s, idling the main looper so the result of the
        // release fetch can reach the screen.
        repeat(1000) {
            (ShadowDialog.getLatestDialog() as AlertDialog?)?.let { return it }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        error("no dialog after the start")
    }

    @Test
    fun firstLaunchAsksAboutUpdatesThenForThePermissions() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val onboarding = latestDialog()
        assertEquals(activity.getString(R.string.auto_update_onboarding_title), onboarding.title())

        // Declining the question stores update checks as off.
        onboarding.click(AlertDialog.BUTTON_NEGATIVE)
        assertFalse(AppUiSettings.prefs(activity).getBoolean(KEY_AUTO_UPDATE, true))
        val permissions = latestDialog()
        assertEquals(activity.getString(R.string.main_perm_title), permissions.title())

        permissions.click(AlertDialog.BUTTON_POSITIVE)
        // Robolectric records the permissions asked for instead of showing the system prompt.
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
        val context = RuntimeEnvironment.getApplication()
        val update = startWithUpdateChecksOn()
        assertEquals(context.getString(R.string.update_dialog_title), update.title())

        // The neutral button skips this release, storing its tag as the skipped version.
        update.click(AlertDialog.BUTTON_NEUTRAL)
        assertEquals("v2.12.0", AppUiSettings.prefs(context).getString(AppUpdateChecker.KEY_SKIPPED_VERSION, null))
        // onComplete carries the start on to the permissions, with the dialog or without it.
        assertEquals(context.getString(R.string.main_perm_title), latestDialog().title())
        // A second start sees the same release, now skipped, and goes straight to the permissions.
        assertEquals(context.getString(R.string.main_perm_title), startWithUpdateChecksOn().title())
    }

    @Test
    fun equalReleaseOrFailedFetchShowsNothing() {
        val context = RuntimeEnvironment.getApplication()
        // A feed whose only release has the tag the test treats as the app's own version.
        val releases = temp.newFile().apply {
            writeText("""[{"tag_name":"v2.11.0","html_url":"https://example.org/","published_at":"2026-12-01T00:00:00Z"}]""")
        }
        ReleaseFeedStub.serve(releases)
        assertEquals(context.getString(R.string.main_perm_title), startWithUpdateChecksOn().title())

        // With the feed stopped the fetch fails, and the start still goes on to the permissions.
        ReleaseFeedStub.stop()
        assertEquals(context.getString(R.string.main_perm_title), startWithUpdateChecksOn().title())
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
