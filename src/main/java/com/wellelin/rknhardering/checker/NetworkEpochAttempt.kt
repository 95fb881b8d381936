/*
 * Immutable holder that pairs a value of any type with a stable flag.
 */
package com.wellelin.rknhardering.checker

data class NetworkEpochAttempt<T>(
    val value: T,
    val stable: Boolean,
)
