/*
 * Binds the IP comparison section of the custom check profile editor. `bind` fills a timeout
 * field, two built-in checker switches and a custom endpoint list from the profile. `collect`
 * reads them back into an `IpComparisonConfig`, and `summary` describes the current state. Editing
 * of the endpoint list is handed to `InlineEndpointSection`, whose `items` feed both `collect` and
 * `summary`.
 */
package com.wellelin.rknhardering.customcheck.ui.editor

import android.view.View
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.textfield.TextInputEditText
import com.wellelin.rknhardering.R
import com.wellelin.rknhardering.customcheck.CustomCheckProfile
import com.wellelin.rknhardering.customcheck.CustomIpEndpoint
import com.wellelin.rknhardering.customcheck.IpComparisonConfig
import com.wellelin.rknhardering.customcheck.ui.InlineEndpointEditorController

class IpComparisonSectionBinder(host: SectionBinder.Host) : SectionBinder<IpComparisonConfig>(host) {

    override val sectionId: String get() = "ip_comparison"
    override val titleRes: Int get() = R.string.settings_custom_check_section_ip_comparison
    override val iconRes: Int get() = R.drawable.ic_compare_arrows
    override val bodyLayout: Int get() = R.layout.section_body_ip_comparison

    /**
     * Maps between `CustomIpEndpoint` and the inline editor's result and `EditData`, passing
     * label, URL, scope and response mapping through unchanged. The display name falls back to the
     * URL when the label is blank, so a label of only spaces shows the URL instead.
     */
    private val endpoints: InlineEndpointSection<CustomIpEndpoint> = InlineEndpointSection(
        host = host,
        section = sectionId,
        kind = InlineEndpointEditorController.Kind.IP_COMPARISON,
        slotId = R.id.inlineEditorSlotIp,
        addButtonId = R.id.btnAddIpEndpoint,
        listContainerId = R.id.containerIpEndpoints,
        displayName = { it.label.ifBlank { it.url } },
        displayUrl = { it.url },
        scopeOf = { it.scope },
        convert = { result ->
            CustomIpEndpoint(
                label = result.label,
                url = result.url,
                scope = result.scope,
                responseMapping = result.mapping
            )
        },
        toEditData = { ep ->
            InlineEndpointEditorController.EditData(
                initialUrl = ep.url,
                initialLabel = ep.label,
                initialMapping = ep.responseMapping,
                initialScope = ep.scope
            )
        }
    )

    /**
     * Reads from `profile.checksConfig.ipComparison`. Passing `customEndpoints` to
     * `endpoints.bind` is what later gives `collect` and `summary` their endpoint items.
     */
    override fun bind(body: View, profile: CustomCheckProfile) {
        val section = profile.checksConfig.ipComparison
        body.findViewById<TextInputEditText>(R.id.editIpComparisonTimeout)
            .setText(section.timeoutMs.toString())
        body.findViewById<MaterialSwitch>(R.id.switchIpComparisonBuiltinRu)
            .isChecked = section.builtinRuCheckersEnabled
        body.findViewById<MaterialSwitch>(R.id.switchIpComparisonBuiltinNonRu)
            .isChecked = section.builtinNonRuCheckersEnabled
        endpoints.bind(body, section.customEndpoints)
    }

    /**
     * When `body` is null, defaults are used: timeout 8000 and both switches true. Custom
     * endpoints still come from `endpoints.items`, not from the view.
     */
    override fun collect(body: View?, enabled: Boolean): IpComparisonConfig {
        val root = body
        return IpComparisonConfig(
            enabled = enabled,
            timeoutMs = root?.findViewById<TextInputEditText>(R.id.editIpComparisonTimeout)
                ?.text?.toString()?.toIntOrNull()
                ?: 8000,
            builtinRuCheckersEnabled = root?.findViewById<MaterialSwitch>(R.id.switchIpComparisonBuiltinRu)?.isChecked ?: true,
            builtinNonRuCheckersEnabled = root?.findViewById<MaterialSwitch>(R.id.switchIpComparisonBuiltinNonRu)?.isChecked ?: true,
            customEndpoints = endpoints.items.toList()
        )
    }

    /**
     * Expects a non-null `body` that contains both switches. For example, RU on, non-RU off and 3
     * endpoints give the format arguments 1, 2 and 3.
     */
    override fun summary(body: View): String {
        val ruOn = if (body.findViewById<MaterialSwitch>(R.id.switchIpComparisonBuiltinRu).isChecked) 1 else 0
        val nonRuOn = if (body.findViewById<MaterialSwitch>(R.id.switchIpComparisonBuiltinNonRu).isChecked) 1 else 0
        val builtinTotal = ruOn + nonRuOn
        val customCount = endpoints.items.size
        // Enabled built-in checker groups out of the two available, plus custom endpoint count
        return host.string(R.string.editor_summary_ip_comparison, builtinTotal, 2, customCount)
    }
}
