package com.wellelin.rknhardering.customcheck.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.chip.Chip
import com.google.android.material.materialswitch.MaterialSwitch
import com.wellelin.rknhardering.R
import com.wellelin.rknhardering.customcheck.EndpointScope
import com.wellelin.rknhardering.customcheck.ResponseMapping
import com.wellelin.rknhardering.customcheck.ResponseType
import com.wellelin.rknhardering.customcheck.mapper.EndpointResponseMapper
import com.wellelin.rknhardering.customcheck.mapper.MappingField
import com.wellelin.rknhardering.customcheck.ui.editor.SectionBinder
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * The inline form, shown in a section's slot, that adds or edits one custom endpoint: URL, label,
 * the RU or non-RU scope (or, for a domain, whether it is expected to be reachable), a test of the
 * URL and the path of the IP in a JSON answer. A domain is tested by the tester its section hands
 * in; an endpoint by a GET through EndpointResponseMapper, the way the check will read it.
 */
class InlineEndpointEditorController(
    private val host: SectionBinder.Host,
    private val slot: ViewGroup,
    private val kind: Kind,
    private val editData: EditData?,
    private val onSave: (Saved) -> Unit,
    private val onClose: () -> Unit,
    private val tester: (suspend (String, String, Boolean) -> Pair<Boolean, String>)? = null,
) {
    enum class Kind { IP_COMPARISON, CUSTOM_DOMAIN }

    data class EditData(
        val initialUrl: String,
        val initialLabel: String,
        val initialMapping: ResponseMapping,
        val initialScope: EndpointScope,
    )

    /** What the form saves; flag is the domain's expected reachability. */
    data class Saved(
        val label: String,
        val url: String,
        val scope: EndpointScope,
        val mapping: ResponseMapping,
        val flag: Boolean,
    )

    /** The answer type the last test found; a save without a test keeps the endpoint's own. */
    private var detectedType: ResponseType? = null

    fun show() {
        slot.removeAllViews()
        val view = LayoutInflater.from(slot.context).inflate(R.layout.view_inline_endpoint_editor, slot, false)
        slot.addView(view)
        slot.visibility = View.VISIBLE
        val url = view.findViewById<EditText>(R.id.inlineEditorUrl)
        val label = view.findViewById<EditText>(R.id.inlineEditorLabel)
        val scopeRu = view.findViewById<Chip>(R.id.inlineEditorScopeRu)
        val extra = view.findViewById<MaterialSwitch>(R.id.inlineEditorExtraSwitch)
        val path = view.findViewById<EditText>(R.id.mappingPath)
        val error = view.findViewById<TextView>(R.id.inlineEditorError)
        val isEndpoint = kind == Kind.IP_COMPARISON
        url.setHint(if (isEndpoint) R.string.inline_editor_url_hint else R.string.settings_custom_check_domain_field)
        view.findViewById<View>(R.id.inlineEditorScopeChips).visibility = if (isEndpoint) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.inlineEditorMappingContainer).visibility = if (isEndpoint) View.VISIBLE else View.GONE
        extra.visibility = if (isEndpoint) View.GONE else View.VISIBLE
        editData?.let {
            url.setText(it.initialUrl)
            label.setText(it.initialLabel)
            scopeRu.isChecked = it.initialScope == EndpointScope.RU
            path.setText(it.initialMapping.fieldPaths[MappingField.IP])
        }

        view.findViewById<View>(R.id.inlineEditorTest).setOnClickListener {
            val target = url.text.toString().trim()
            if (target.isEmpty()) {
                error.setText(R.string.inline_editor_url_required)
                return@setOnClickListener
            }
            error.text = ""
            val status = view.findViewById<TextView>(R.id.inlineEditorResultStatus)
            status.setText(R.string.inline_editor_testing)
            host.scope.launch {
                val domainTester = tester
                status.text = if (domainTester != null) {
                    domainTester(target, label.text.toString().trim(), extra.isChecked).second
                } else {
                    testEndpoint(view, target, path.text.toString().trim())
                }
            }
        }
        view.findViewById<View>(R.id.inlineEditorSave).setOnClickListener {
            val target = url.text.toString().trim()
            if (target.isEmpty()) {
                error.setText(R.string.inline_editor_url_required)
                return@setOnClickListener
            }
            onSave(
                Saved(
                    label = label.text.toString().trim(),
                    url = target,
                    scope = if (scopeRu.isChecked) EndpointScope.RU else EndpointScope.NON_RU,
                    mapping = mapping(path.text.toString().trim()),
                    flag = extra.isChecked,
                ),
            )
            close()
        }
        view.findViewById<View>(R.id.inlineEditorCancel).setOnClickListener { close() }
    }

    /** Fetches url, shows the raw answer and its type, and returns what the mapping finds as the IP. */
    private suspend fun testEndpoint(view: View, url: String, path: String): String {
        val result = EndpointResponseMapper.testEndpoint(url, TEST_TIMEOUT_MS)
        view.findViewById<TextView>(R.id.inlineEditorRawBody).text = result.rawBody.orEmpty()
        val body = result.rawBody
        if (!result.success || body == null) {
            return host.string(R.string.inline_editor_test_failed, result.error ?: host.string(R.string.inline_editor_unknown_error))
        }
        val parsed = runCatching { JSONTokener(body).nextValue() }.getOrNull()
        val type = if (parsed is JSONObject || parsed is JSONArray) ResponseType.JSON else ResponseType.PLAIN_TEXT
        detectedType = type
        view.findViewById<TextView>(R.id.inlineEditorResultType).text =
            host.string(R.string.endpoint_mapper_detected_type, type.name)
        val ip = EndpointResponseMapper.extractField(body, mapping(path), MappingField.IP)
        return if (ip == null) host.string(R.string.inline_editor_not_detected) else host.string(R.string.inline_editor_result_status, ip)
    }

    /** A path untested and new means a JSON answer, since only JSON is read by path. */
    private fun mapping(path: String) = ResponseMapping(
        responseType = detectedType ?: editData?.initialMapping?.responseType
            ?: if (path.isEmpty()) ResponseType.PLAIN_TEXT else ResponseType.JSON,
        fieldPaths = if (path.isEmpty()) emptyMap() else mapOf(MappingField.IP to path),
    )

    private fun close() {
        slot.removeAllViews()
        slot.visibility = View.GONE
        onClose()
    }

    private companion object {
        const val TEST_TIMEOUT_MS = 8000
    }
}
