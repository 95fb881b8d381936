/*
 * Loads the target catalog from a Context by forwarding to CallTransportTargetCatalog.load, usable
 * as a swappable loader.
 */
package com.wellelin.rknhardering.checker

import android.content.Context

/**
 * Default catalog loader: delegates to [CallTransportTargetCatalog.load].
 */
internal object CallTransportCheckerDependenciesClosure : (Context) -> CallTransportTargetCatalog.Catalog {
    override fun invoke(ctx: Context): CallTransportTargetCatalog.Catalog =
        CallTransportTargetCatalog.load(ctx)
}
