package com.wellelin.rknhardering

import android.graphics.drawable.GradientDrawable
import android.widget.TextView

/**
 * Draws a status label in its palette. It takes the activity's statusVisual and colorVisionMode as
 * function references, so a change of palette in the settings shows at the next render.
 */
internal class StatusRenderer(
    private val statusVisual: (StatusSemantic) -> StatusVisual,
    private val colorVisionMode: () -> ColorVisionMode,
) {
    /**
     * Paints [view] as a chip: the label in the status colour on its container colour, with the
     * status symbol in front when a colour-vision mode is on.
     */
    fun render(view: TextView, semantic: StatusSemantic, label: CharSequence) {
        val visual = statusVisual(semantic)
        view.text = if (colorVisionMode() == ColorVisionMode.OFF) label else "${semantic.symbol} $label"
        view.setTextColor(visual.color)
        view.background = GradientDrawable().apply {
            cornerRadius = view.resources.displayMetrics.density * 12
            setColor(visual.containerColor)
        }
    }
}
