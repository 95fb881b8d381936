/*
 * Maps a failure during the beta checks to an error result carrying a localized message.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.R
import com.wellelin.rknhardering.model.BetaCheckResult

internal class BetaChecksErrorHandler(private val context: Context) : (Throwable) -> BetaCheckResult {
    /**
     * The throwable is ignored, so every failure yields the same string resource.
     */
    override operator fun invoke(it: Throwable): BetaCheckResult {
        val errorMsg = context.getString(R.string.beta_checks_error)
        return BetaCheckResult.error(errorMsg)
    }
}
