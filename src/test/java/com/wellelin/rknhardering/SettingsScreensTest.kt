/*
 * Opens SettingsActivity's rows under Robolectric and checks that the switches and radio buttons
 * on each screen write their preferences, and that the beta and privileged switches save nothing
 * until their warning dialog is confirmed.
 */
package com.wellelin.rknhardering

import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import com.google.android.material.materialswitch.MaterialSwitch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {

    /**
     * JUnit builds a new instance per test, so each test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    private val prefs: SharedPreferences = AppUiSettings.prefs(activity)

    /**
     * Clicks a row, idles so the screen it opens is in place, and returns the container in which
     * to search that screen.
     */
    private fun open(rowId: Int): View {
        activity.findViewById<View>(rowId).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity.findViewById(R.id.settingsFragmentContainer)
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Presses the positive button of the newest dialog and lets its result run.
     */
    private fun confirm() {
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun betaMasterSwitchWarnsBeforeSavingThenEnablesChildren() {
        val screen = open(R.id.rowBetaChecks)
        val master = screen.findViewById<MaterialSwitch>(R.id.switchBetaChecks)
        val child = screen.findViewById<MaterialSwitch>(R.id.switchBetaKernelNetlink)
        assertFalse(child.isEnabled)

        // The click only shows the warning: the switch stays off and the preference is not even
        // written.
        master.performClick()
        assertTrue(latestDialog().isShowing)
        assertFalse(master.isChecked)
        assertFalse(prefs.contains("pref_beta_checks_enabled"))

        confirm()
        assertTrue(master.isChecked)
        assertTrue(prefs.getBoolean("pref_beta_checks_enabled", false))
        assertTrue(child.isEnabled)

        // One click on the child writes false, so the child was on before it.
        child.performClick()
        assertFalse(prefs.getBoolean("pref_beta_kernel_netlink", true))
    }

    @Test
    fun privilegedSwitchHasItsOwnWarningAndProviderIsSaved() {
        // Beta is stored as on beforehand so the privileged switch can be used without the
        // master's dialog.
        prefs.edit().putBoolean("pref_beta_checks_enabled", true).commit()
        val screen = open(R.id.rowBetaChecks)
        val privileged = screen.findViewById<MaterialSwitch>(R.id.switchBetaPrivilegedChecks)

        privileged.performClick()
        assertFalse(privileged.isChecked)
        assertNull(prefs.getString("pref_beta_privileged_provider", null))
        confirm()
        assertTrue(privileged.isChecked)
        assertTrue(prefs.getBoolean("pref_beta_privileged_checks_enabled", false))
        // Confirming also picks SHIZUKU as the provider, which had no stored value before.
        assertEquals("SHIZUKU", prefs.getString("pref_beta_privileged_provider", null))

        screen.findViewById<RadioButton>(R.id.radioBetaProviderRoot).performClick()
        assertEquals("ROOT", prefs.getString("pref_beta_privileged_provider", null))
        screen.findViewById<RadioButton>(R.id.radioBetaProviderShizuku).performClick()
        assertEquals("SHIZUKU", prefs.getString("pref_beta_privileged_provider", null))
    }

    @Test
    fun debugSwitchSavesTunProbeDebug() {
        // The debug switch writes its value directly, with no dialog.
        val screen = open(R.id.rowDebug)
        screen.findViewById<MaterialSwitch>(R.id.switchTunProbeDebug).performClick()
        assertTrue(prefs.getBoolean("pref_tun_probe_debug_enabled", false))
    }
}
