/*
 * Exposes tun interface collection from the indirect-signs checker as a plain, non-suspending
 * function object.
 */
package com.wellelin.rknhardering.checker

import android.content.Context

internal object TunInterfaceInfoStep : (Context) -> TunInterfaceInfo {
    override operator fun invoke(ctx: Context): TunInterfaceInfo =
        IndirectSignsChecker.collectTunInterfaceInfo(ctx)
}
