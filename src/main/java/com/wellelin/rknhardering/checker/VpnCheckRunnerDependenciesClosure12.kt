/*
 * Adapts NativeSignsChecker.check, which needs only a Context, to a suspend function value that
 * yields a CategoryResult.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.model.CategoryResult

internal class VpnCheckRunnerDependenciesClosure12 : suspend (Context) -> CategoryResult {
    override suspend fun invoke(context: Context): CategoryResult = NativeSignsChecker.check(context)
}
