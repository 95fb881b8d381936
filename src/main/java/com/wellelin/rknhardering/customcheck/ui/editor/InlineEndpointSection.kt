package com.wellelin.rknhardering.customcheck.ui.editor

import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import com.google.android.material.chip.Chip
import com.wellelin.rknhardering.R
import com.wellelin.rknhardering.customcheck.EndpointScope
import com.wellelin.rknhardering.customcheck.ui.InlineEndpointEditorController

/**
 * A section's list of custom endpoints: one row each (a tap edits it, its close icon removes it)
 * and an add button that opens the inline editor in the section's slot. items is what the binder
 * saves.
 */
internal class InlineEndpointSection<E>(
    private val host: SectionBinder.Host,
    section: String,
    private val kind: InlineEndpointEditorController.Kind,
    @IdRes private val slotId: Int,
    @IdRes private val addButtonId: Int,
    @IdRes private val listContainerId: Int,
    private val displayName: (E) -> String,
    private val displayUrl: (E) -> String,
    private val scopeOf: (E) -> EndpointScope,
    private val convert: (InlineEndpointEditorController.Saved) -> E,
    private val toEditData: (E) -> InlineEndpointEditorController.EditData,
) {
    val items: MutableList<E> = mutableListOf()

    fun bind(body: View, items: List<E>) {
        this.items.clear()
        this.items += items
        body.findViewById<View>(addButtonId).setOnClickListener { edit(body, null) }
        render(body)
    }

    /** Opens the editor for the item at index, or for a new one; the add button hides meanwhile. */
    private fun edit(body: View, index: Int?) {
        val add = body.findViewById<View>(addButtonId)
        add.visibility = View.GONE
        InlineEndpointEditorController(
            host = host,
            slot = body.findViewById(slotId),
            kind = kind,
            editData = index?.let { toEditData(items[it]) },
            onSave = { saved ->
                val item = convert(saved)
                if (index == null) items += item else items[index] = item
                render(body)
                host.onSectionChanged()
            },
            onClose = { add.visibility = View.VISIBLE },
        ).show()
    }

    private fun render(body: View) {
        val list = body.findViewById<ViewGroup>(listContainerId)
        list.removeAllViews()
        items.forEachIndexed { index, item ->
            val scope = host.string(
                if (scopeOf(item) == EndpointScope.RU) R.string.inline_editor_scope_ru else R.string.inline_editor_scope_non_ru,
            )
            val text = (listOf(displayName(item), displayUrl(item)).distinct() + scope).joinToString(" · ")
            list.addView(
                endpointChip(list, text, onEdit = { edit(body, index) }) {
                    items.removeAt(index)
                    render(body)
                    host.onSectionChanged()
                },
            )
        }
    }
}

/** A row of an endpoint or domain list: a tap edits it (when onEdit is given), the close icon removes it. */
internal fun endpointChip(parent: ViewGroup, text: String, onEdit: (() -> Unit)?, onRemove: () -> Unit): Chip =
    Chip(parent.context).apply {
        this.text = text
        isCloseIconVisible = true
        setOnCloseIconClickListener { onRemove() }
        if (onEdit != null) setOnClickListener { onEdit() }
    }
