package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.model.StunScope

/**
 * The STUN servers the call-transport check asks for the address a call would leave through: a
 * global group, and a Russian one that Russian messengers' calls also use. The user's own servers
 * are added by the sweep from the check's settings.
 */
internal object CallTransportTargetCatalog {
    data class Catalog(val stunTargets: List<StunTarget>)

    data class StunTarget(
        val host: String,
        val port: Int,
        val scope: StunScope,
        val builtIn: Boolean,
    )

    /** Built-in targets in the order they are tried when one answer is enough. */
    val BUILT_IN: List<StunTarget> = listOf(
        StunTarget("stun.l.google.com", 19302, StunScope.GLOBAL, true),
        StunTarget("stun.cloudflare.com", 3478, StunScope.GLOBAL, true),
        StunTarget("stun.sipnet.ru", 3478, StunScope.RU, true),
        StunTarget("stun.comtube.ru", 3478, StunScope.RU, true),
    )

    /** The built-in list ships with the app; the context is the loader's, as the dependency takes it. */
    fun load(context: Context): Catalog = Catalog(BUILT_IN)
}
