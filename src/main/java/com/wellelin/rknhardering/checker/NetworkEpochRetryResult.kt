/*
 * Holds the attempts of a retried operation; value reads the last attempt, so the list must not be
 * empty.
 */
package com.wellelin.rknhardering.checker

internal data class NetworkEpochRetryResult<T>(
    val attempts: List<NetworkEpochAttempt<T>>
) {
    val value: T get() = attempts.last().value
    val retryCount: Int get() = attempts.size - 1
}
