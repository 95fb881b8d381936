/*
 * Predicate that accepts a route entry only when its isDefault flag is set.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.probe.NativeRouteEntry

internal object NativeSignsCheckerEvaluateRoutesDefaultRoutesClosure : (NativeRouteEntry) -> Boolean {
    override fun invoke(entry: NativeRouteEntry): Boolean = entry.isDefault
}
