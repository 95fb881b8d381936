package com.wellelin.rknhardering.customcheck.ui.editor

import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import com.wellelin.rknhardering.customcheck.CustomCheckProfile
import kotlinx.coroutines.CoroutineScope

/**
 * One check's section in the profile editor. The editor draws its header (icon, title, summary,
 * master switch); the binder fills the body from the profile and reads back the config of type T.
 */
abstract class SectionBinder<T>(protected val host: Host) {

    /** What a binder needs from the editor that holds it. */
    interface Host {
        /** Where endpoint tests run; it ends with the editor's view. */
        val scope: CoroutineScope

        fun string(@StringRes res: Int, vararg args: Any): String

        /** A section's lists changed, so the headers show their summaries anew. */
        fun onSectionChanged()
    }

    abstract val sectionId: String

    @get:StringRes
    abstract val titleRes: Int

    @get:DrawableRes
    abstract val iconRes: Int

    @get:LayoutRes
    abstract val bodyLayout: Int

    abstract fun bind(body: View, profile: CustomCheckProfile)

    abstract fun collect(body: View?, enabled: Boolean): T

    abstract fun summary(body: View): String?
}
