/*
 * Wraps the add button in a callback that makes it visible when invoked.
 */
package com.wellelin.rknhardering

import android.view.View

internal class SettingsCustomCheckEditorFragmentShowAddCustomDomainDialogClosure3(
    private val btnAdd: View,
) : () -> Unit {
    override fun invoke() {
        btnAdd.visibility = View.VISIBLE
    }
}
