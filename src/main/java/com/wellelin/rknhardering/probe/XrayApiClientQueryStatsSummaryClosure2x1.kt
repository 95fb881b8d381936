/*
 * Maps a Stat to its name, or to null when the name is empty or only whitespace.
 */
package com.wellelin.rknhardering.probe

import com.alrevex.app.stats.command.Stat

internal object XrayApiClientQueryStatsSummaryClosure2x1 : (Stat) -> String? {
    override fun invoke(stat: Stat): String? = stat.name.takeIf { it.isNotBlank() }
}
