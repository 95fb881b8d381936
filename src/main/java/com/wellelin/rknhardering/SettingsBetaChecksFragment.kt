/*
 * Shows and saves the beta-check settings in the SharedPreferences from AppUiSettings. These are a
 * master switch, a fixed list of child switches, a privileged-checks switch and a root/Shizuku
 * provider choice. onViewCreated first reads the stored values into the views and only then
 * attaches listeners, so loading never writes back. The first time the master or privileged switch
 * is turned on, the switch is reset silently, and a warning dialog must be confirmed before the
 * preference is written. Enabled state cascades from the master switch to the children and the
 * privileged switch, and from master plus privileged to the provider radios, with Shizuku
 * selection leading to a permission request.
 */
package com.wellelin.rknhardering

import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import androidx.annotation.IdRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import com.google.android.material.materialswitch.MaterialSwitch
import com.wellelin.rknhardering.model.PrivilegedProbeProvider
import com.wellelin.rknhardering.probe.privileged.ShizukuPermissionController
import com.wellelin.rknhardering.probe.privileged.ShizukuPermissionState

class SettingsBetaChecksFragment : Fragment(R.layout.fragment_settings_beta_checks) {

    /**
     * One child toggle: its view id, its preference key, the value used while the key is absent,
     * and whether its row is shown at all; an unavailable row is hidden and its switch kept
     * disabled.
     */
    private data class ChildSwitch(
        @param:IdRes val switchId: Int,
        val preference: String,
        val defaultValue: Boolean,
        val available: Boolean,
    )

    private lateinit var prefs: SharedPreferences
    private lateinit var masterSwitch: MaterialSwitch
    private lateinit var childContainer: View
    private lateinit var privilegedSwitch: MaterialSwitch
    private lateinit var privilegedProviderGroup: RadioGroup
    /**
     * Single slot shared by all three dialogs; each show method returns early while the dialog
     * held here is showing, so only one of them opens at a time.
     */
    private var warningDialog: AlertDialog? = null
    /**
     * Raised only around programmatic isChecked changes, because the switch calls its listener
     * synchronously; the listener then ignores the change instead of reopening a warning or
     * rewriting preferences.
     */
    private var suppressMasterCallback = false
    private var suppressPrivilegedCallback = false

    /**
     * Each defaultValue applies until the user first toggles that switch, after which the listener
     * stores an explicit value under the key.
     */
    private val childSwitches = listOf(
        ChildSwitch(R.id.switchBetaHookTiming, "pref_beta_hook_timing", false, true),
        ChildSwitch(R.id.switchBetaHiddenAndroidApis, "pref_beta_hidden_android_apis", true, true),
        ChildSwitch(R.id.switchBetaKernelNetlink, "pref_beta_kernel_netlink", true, true),
        ChildSwitch(R.id.switchBetaSocketOracles, "pref_beta_socket_oracles", true, true),
        ChildSwitch(R.id.switchBetaProfileIsolation, "pref_beta_profile_isolation", true, true),
        ChildSwitch(R.id.switchBetaSandboxIntegrity, "pref_beta_sandbox_integrity", true, true),
        ChildSwitch(R.id.switchBetaBpfNetfilter, "pref_beta_bpf_netfilter", false, true),
        ChildSwitch(R.id.switchBetaAggressiveScan, "pref_beta_aggressive_scan", false, true),
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        prefs = AppUiSettings.prefs(requireContext())
        masterSwitch = view.findViewById(R.id.switchBetaChecks)
        childContainer = view.findViewById(R.id.betaChildChecks)
        privilegedSwitch = view.findViewById(R.id.switchBetaPrivilegedChecks)
        privilegedProviderGroup = view.findViewById(R.id.groupBetaPrivilegedProvider)

        // Loading must come before setupListeners, because the check and isChecked assignments in
        // loadSettings would otherwise fire the listeners and persist values, including a provider
        // the user never chose.
        loadSettings(view)
        setupListeners(view)
    }

    override fun onDestroyView() {
        // Dismissing here keeps a dialog from staying on screen after the view is gone, where its
        // buttons would act on switches of a destroyed view.
        warningDialog?.dismiss()
        warningDialog = null
        super.onDestroyView()
    }

    private fun loadSettings(root: View) {
        val masterEnabled = prefs.getBoolean("pref_beta_checks_enabled", false)
        setMasterChecked(masterEnabled)

        childSwitches.forEach { child ->
            root.findViewById<MaterialSwitch>(child.switchId).apply {
                (parent as View).visibility = if (child.available) View.VISIBLE else View.GONE
                isChecked = prefs.getBoolean(child.preference, child.defaultValue)
            }
        }

        privilegedSwitch.isChecked = prefs.getBoolean("pref_beta_privileged_checks_enabled", false)
        // A missing key and a stored name that is not an enum constant both become NONE, since
        // valueOf throws and runCatching turns that into null.
        val provider = prefs.getString("pref_beta_privileged_provider", null)
            ?.let { runCatching { PrivilegedProbeProvider.valueOf(it) }.getOrNull() }
            ?: PrivilegedProbeProvider.NONE
        // Only ROOT selects the root radio, and NONE shows Shizuku; for example, with no stored
        // provider the Shizuku radio is checked while the key stays unset.
        privilegedProviderGroup.check(
            if (provider == PrivilegedProbeProvider.ROOT) {
                R.id.radioBetaProviderRoot
            } else {
                R.id.radioBetaProviderShizuku
            },
        )
        updateChildrenEnabled(masterEnabled)
    }

    private fun setupListeners(root: View) {
        masterSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (suppressMasterCallback) return@setOnCheckedChangeListener
            // On a first enable without an accepted warning nothing is persisted; the switch flips
            // back silently and the dialog decides.
            if (isChecked && !prefs.getBoolean("pref_beta_warning_accepted", false)) {
                setMasterChecked(false)
                showFirstEnableWarning()
                return@setOnCheckedChangeListener
            }
            setMasterEnabled(isChecked)
        }

        childSwitches.forEach { child ->
            root.findViewById<MaterialSwitch>(child.switchId).setOnCheckedChangeListener { _, isChecked ->
                prefs.edit { putBoolean(child.preference, isChecked) }
            }
        }

        privilegedSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (suppressPrivilegedCallback) return@setOnCheckedChangeListener
            if (isChecked && !prefs.getBoolean("pref_beta_privileged_warning_accepted", false)) {
                setPrivilegedChecked(false)
                showPrivilegedWarning()
                return@setOnCheckedChangeListener
            }
            persistPrivilegedEnabled(isChecked)
        }

        privilegedProviderGroup.setOnCheckedChangeListener { _, checkedId ->
            val provider = if (checkedId == R.id.radioBetaProviderRoot) {
                PrivilegedProbeProvider.ROOT
            } else {
                PrivilegedProbeProvider.SHIZUKU
            }
            prefs.edit { putString("pref_beta_privileged_provider", provider.name) }
            // Permission is asked here only when privileged checks are already on; otherwise
            // persistPrivilegedEnabled asks when they are turned on.
            if (provider == PrivilegedProbeProvider.SHIZUKU && privilegedSwitch.isChecked) {
                requestShizukuPermissionIfSelected()
            }
        }
    }

    private fun showFirstEnableWarning() {
        if (warningDialog?.isShowing == true) return
        warningDialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.settings_beta_warning_title)
            .setMessage(R.string.settings_beta_warning_message)
            .setPositiveButton(R.string.settings_beta_warning_confirm) { _, _ ->
                prefs.edit { putBoolean("pref_beta_warning_accepted", true) }
                // Persist and cascade first, then set the switch with its callback suppressed,
                // which avoids a second run of setMasterEnabled from the listener.
                setMasterEnabled(true)
                setMasterChecked(true)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
            .also { dialog ->
                dialog.show()
            }
    }

    private fun setMasterEnabled(enabled: Boolean) {
        prefs.edit { putBoolean("pref_beta_checks_enabled", enabled) }
        updateChildrenEnabled(enabled)
    }

    private fun showPrivilegedWarning() {
        if (warningDialog?.isShowing == true) return
        warningDialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.settings_beta_privileged_warning_title)
            .setMessage(R.string.settings_beta_privileged_warning_message)
            .setPositiveButton(R.string.settings_beta_warning_confirm) { _, _ ->
                // The warning is still showing while this runs; clearing the slot lets the
                // Shizuku rationale that follows open.
                warningDialog = null
                // A null key means no provider was ever stored; writing SHIZUKU makes the
                // preference match the Shizuku radio that loadSettings checks by default.
                val shouldPreselectShizuku =
                    prefs.getString("pref_beta_privileged_provider", null) == null
                prefs.edit {
                    putBoolean("pref_beta_privileged_warning_accepted", true)
                    if (shouldPreselectShizuku) {
                        putString("pref_beta_privileged_provider", "SHIZUKU")
                    }
                }
                // persistPrivilegedEnabled may open the Shizuku rationale, which needs the slot
                // cleared above; the switch is then set silently to match.
                persistPrivilegedEnabled(true)
                setPrivilegedChecked(true)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
            .also { dialog -> dialog.show() }
    }

    private fun persistPrivilegedEnabled(enabled: Boolean) {
        prefs.edit { putBoolean("pref_beta_privileged_checks_enabled", enabled) }
        // Radios are enabled only when both master and privileged are on; for example, master off
        // with enabled true still leaves them disabled.
        updatePrivilegedProviderEnabled(masterSwitch.isChecked && enabled)
        if (enabled) requestShizukuPermissionIfSelected()
    }

    private fun requestShizukuPermissionIfSelected() {
        // Reads the checked radio rather than the stored preference, so it follows what the user
        // sees.
        if (privilegedProviderGroup.checkedRadioButtonId != R.id.radioBetaProviderShizuku) return
        if (ShizukuPermissionController.state() == ShizukuPermissionState.RATIONALE_REQUIRED) {
            // If another dialog is still showing, the rationale is skipped and no request is made
            // until the next attempt.
            if (warningDialog?.isShowing == true) return
            warningDialog = AlertDialog.Builder(requireContext())
                .setTitle(R.string.settings_beta_shizuku_permission_title)
                .setMessage(R.string.settings_beta_shizuku_permission_rationale)
                .setPositiveButton(R.string.settings_beta_warning_confirm) { _, _ ->
                    ShizukuPermissionController.requestAfterConsent(SHIZUKU_PERMISSION_REQUEST_CODE)
                }
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .also { dialog -> dialog.show() }
        } else {
            // Every state other than RATIONALE_REQUIRED goes straight to requestAfterConsent
            // without a rationale dialog.
            ShizukuPermissionController.requestAfterConsent(SHIZUKU_PERMISSION_REQUEST_CODE)
        }
    }

    private fun setPrivilegedChecked(checked: Boolean) {
        suppressPrivilegedCallback = true
        privilegedSwitch.isChecked = checked
        suppressPrivilegedCallback = false
    }

    private fun setMasterChecked(checked: Boolean) {
        suppressMasterCallback = true
        masterSwitch.isChecked = checked
        suppressMasterCallback = false
    }

    private fun updateChildrenEnabled(enabled: Boolean) {
        // Dims the whole child block to half opacity while master is off, in addition to disabling
        // each control below.
        childContainer.alpha = if (enabled) 1f else 0.5f
        childSwitches.forEach { child ->
            val item = childContainer.findViewById<View>(child.switchId)
            item.isEnabled = enabled && child.available
        }
        privilegedSwitch.isEnabled = enabled
        // The provider radios need both master and the privileged switch on.
        updatePrivilegedProviderEnabled(enabled && privilegedSwitch.isChecked)
    }

    private fun updatePrivilegedProviderEnabled(enabled: Boolean) {
        // Disabling a RadioGroup does not disable its children, so each direct child is set
        // separately.
        for (index in 0 until privilegedProviderGroup.childCount) {
            privilegedProviderGroup.getChildAt(index).isEnabled = enabled
        }
    }

    private companion object {
        /**
         * Request code handed to requestAfterConsent on both the direct path and the rationale
         * path.
         */
        const val SHIZUKU_PERMISSION_REQUEST_CODE = 45946
    }
}
