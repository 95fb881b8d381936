/*
 * Adapts a section binder and its body view into a function returning that section's summary, with
 * null becoming empty.
 */
package com.wellelin.rknhardering

import android.view.View

import com.wellelin.rknhardering.customcheck.ui.editor.SectionBinder

internal class SettingsCustomCheckEditorFragmentAddSectionClosure2(
    private val binder: SectionBinder<*>,
    private val body: View,
) : () -> String {
    override fun invoke(): String = binder.summary(body).orEmpty()
}
