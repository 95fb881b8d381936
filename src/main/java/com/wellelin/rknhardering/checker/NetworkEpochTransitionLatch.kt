/*
 * Flags, across threads, that a network epoch change was seen.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.model.NetworkEpochChangeReason
import java.util.concurrent.atomic.AtomicReference

/**
 * Запоминает только первую отмеченную причину смены epoch.
 */
internal class NetworkEpochTransitionLatch {
    private val firstReason = AtomicReference<NetworkEpochChangeReason?>(null)

    fun markChanged(reason: NetworkEpochChangeReason = NetworkEpochChangeReason.DEFAULT_NETWORK_CHANGED) {
        // The compareAndSet from null lets only one of several racing callers win. Once set, the
        // latch never resets. With no argument, the reason is DEFAULT_NETWORK_CHANGED.
        firstReason.compareAndSet(null, reason)
    }

    val changed: Boolean
        get() = firstReason.get() != null

    val reason: NetworkEpochChangeReason?
        get() = firstReason.get()
}
