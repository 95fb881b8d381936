/*
 * Pairs the baseline epoch with the set of reasons it changed, as returned when monitoring stops.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.model.NetworkEpoch
import com.wellelin.rknhardering.model.NetworkEpochChangeReason

internal data class NetworkEpochTrackerSnapshot(
    val baseline: NetworkEpoch,
    val changeReasons: Set<NetworkEpochChangeReason>
)
