/*
 * Loads the profile named by the profile_id argument, or starts a blank one with a random UUID,
 * and binds its name, the IP-comparison section and the custom-domain list. Edits are kept in the
 * section getter returned by addSection and in customDomains, and are only written when save
 * copies them into the profile's checksConfig; other fields of checksConfig keep their stored
 * values. Binders report changes through host, which reruns every summary updater that addSection
 * registered. Cancel pops the back stack without storing anything.
 */
package com.wellelin.rknhardering

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.materialswitch.MaterialSwitch
import com.wellelin.rknhardering.customcheck.CustomCheckProfile
import com.wellelin.rknhardering.customcheck.CustomCheckProfileStore
import com.wellelin.rknhardering.customcheck.CustomDomain
import com.wellelin.rknhardering.customcheck.ui.InlineEndpointEditorController
import com.wellelin.rknhardering.customcheck.ui.editor.IpComparisonSectionBinder
import com.wellelin.rknhardering.customcheck.ui.editor.SectionBinder
import com.wellelin.rknhardering.customcheck.ui.editor.endpointChip
import java.util.UUID
import kotlinx.coroutines.CoroutineScope

/**
 * Edits one profile (a new one without the profile_id argument): its name, a section per check
 * binder, and the domains of the reachability check. Save stores it; the list makes it active.
 */
class SettingsCustomCheckEditorFragment : Fragment(R.layout.fragment_settings_custom_check_editor) {

    /**
     * Set in onViewCreated before any section binds to it; the binders and the save handler both
     * read it.
     */
    private lateinit var profile: CustomCheckProfile
    /**
     * The working copy of the domains; chip removals and new entries change it, and save writes it
     * out.
     */
    private val customDomains = mutableListOf<CustomDomain>()
    /**
     * One entry per section, each refreshing its header summary.
     */
    private val summaryUpdaters = mutableListOf<() -> Unit>()

    /**
     * Binder-launched work uses the view's lifecycle scope, so it is cancelled when the view is
     * destroyed and not only when the fragment is.
     */
    private val host = object : SectionBinder.Host {
        override val scope: CoroutineScope get() = viewLifecycleOwner.lifecycleScope

        override fun string(res: Int, vararg args: Any): String = getString(res, *args)

        // Every section's summary is refreshed, not only the one that changed.
        override fun onSectionChanged() = summaryUpdaters.forEach { it() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val id = arguments?.getString(ARG_PROFILE_ID)
        // A missing or unknown id gives a new profile; saving stores it under the generated id.
        profile = CustomCheckProfileStore.all(requireContext()).firstOrNull { it.id == id }
            ?: CustomCheckProfile(id = UUID.randomUUID().toString(), name = "")
        view.findViewById<EditText>(R.id.editName).setText(profile.name)
        // Keeps the getter that save calls later to collect this section's config.
        val ipComparison = addSection(view, IpComparisonSectionBinder(host), profile.checksConfig.ipComparison.enabled)

        customDomains += profile.checksConfig.customDomains
        renderCustomDomains(view)
        view.findViewById<View>(R.id.btnAddCustomDomain).setOnClickListener { showAddCustomDomainDialog(view) }

        view.findViewById<View>(R.id.btnCancel).setOnClickListener { parentFragmentManager.popBackStack() }
        view.findViewById<View>(R.id.btnSave).setOnClickListener {
            val name = view.findViewById<EditText>(R.id.editName)
            // A blank or whitespace-only name sets an error on the field, and nothing is saved.
            if (name.text.isBlank()) {
                name.error = getString(R.string.settings_custom_check_name_required)
                return@setOnClickListener
            }
            // Only these two fields of checksConfig are replaced.
            val checks = profile.checksConfig.copy(ipComparison = ipComparison(), customDomains = customDomains.toList())
            // The name is trimmed before storing.
            CustomCheckProfileStore.save(requireContext(), profile.copy(name = name.text.toString().trim(), checksConfig = checks))
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * Adds the binder's section, its body bound at once so that saving never reads an unbound
     * body. A tap on the header shows or hides the body; the header's summary follows the body.
     * Returns what saving reads: the binder's config with the master switch as its enabled flag.
     */
    private fun <T> addSection(view: View, binder: SectionBinder<T>, enabled: Boolean): () -> T {
        val container = view.findViewById<ViewGroup>(R.id.sectionsContainer)
        val section = layoutInflater.inflate(R.layout.view_checker_section, container, false)
        val bodyHost = section.findViewById<ViewGroup>(R.id.sectionBody)
        // The body is inflated with its host as parent but added by hand just after.
        val body = layoutInflater.inflate(binder.bodyLayout, bodyHost, false)
        bodyHost.addView(body)
        section.findViewById<ImageView>(R.id.sectionIcon).setImageResource(binder.iconRes)
        section.findViewById<TextView>(R.id.sectionTitle).setText(binder.titleRes)
        val master = section.findViewById<MaterialSwitch>(R.id.sectionMasterSwitch)
        // The master switch is separate from the body's own controls; its state becomes the
        // enabled flag at save time.
        master.isChecked = enabled
        // Binding before the summary is first computed means the summary reads the profile's
        // values.
        binder.bind(body, profile)

        val summaryView = section.findViewById<TextView>(R.id.sectionSummary)
        val summary = SettingsCustomCheckEditorFragmentAddSectionClosure2(binder, body)
        // Registered so that host's onSectionChanged can refresh this header.
        summaryUpdaters += { summaryView.text = summary() }
        summaryView.text = summary()
        section.findViewById<View>(R.id.sectionHeader).setOnClickListener {
            // Toggles between VISIBLE and GONE; the body stays bound while hidden, and the summary
            // refreshes on each tap.
            bodyHost.visibility = if (bodyHost.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            summaryView.text = summary()
        }
        container.addView(section)
        // The switch and body are read when the getter runs, at save time, not now.
        return { binder.collect(body, master.isChecked) }
    }

    private fun renderCustomDomains(view: View) {
        val list = view.findViewById<ViewGroup>(R.id.containerCustomDomains)
        // All chips are rebuilt from the list each time.
        list.removeAllViews()
        customDomains.forEachIndexed { index, domain ->
            list.addView(endpointChip(list, domain.label, onEdit = null) {
                // The index is captured at render time; re-rendering right after a removal gives
                // the remaining chips their new indexes.
                customDomains.removeAt(index)
                renderCustomDomains(view)
            })
        }
    }

    /**
     * The form for a new domain, in its slot below the list; its test tries HTTPS, then DNS. The
     * add button hides while the form is open.
     */
    private fun showAddCustomDomainDialog(view: View) {
        val btnAdd = view.findViewById<View>(R.id.btnAddCustomDomain)
        // Hidden here and shown again by the onClose closure, so only one form is open at a time.
        btnAdd.visibility = View.GONE
        InlineEndpointEditorController(
            host = host,
            slot = view.findViewById(R.id.inlineEditorSlotCustomDomain),
            kind = InlineEndpointEditorController.Kind.CUSTOM_DOMAIN,
            editData = null,
            onSave = { saved ->
                customDomains += CustomDomain(
                    domain = saved.url,
                    label = saved.label.ifEmpty { saved.url },
                    expectedDnsAvailable = saved.flag,
                    expectedTcpAvailable = saved.flag,
                    expectedTlsAvailable = saved.flag,
                )
                renderCustomDomains(view)
            },
            onClose = SettingsCustomCheckEditorFragmentShowAddCustomDomainDialogClosure3(btnAdd),
            tester = SettingsCustomCheckEditorFragmentShowAddCustomDomainDialogClosure(),
        ).show()
    }

    companion object {
        /**
         * The key shared by newInstance and onViewCreated.
         */
        private const val ARG_PROFILE_ID = "profile_id"

        /**
         * A null id is still stored in the bundle and read back as null, which opens a new
         * profile.
         */
        fun newInstance(profileId: String?) = SettingsCustomCheckEditorFragment().apply {
            arguments = bundleOf(ARG_PROFILE_ID to profileId)
        }
    }
}
