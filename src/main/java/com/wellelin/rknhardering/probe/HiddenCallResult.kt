/*
 * Models a call's outcome as a typed value or one of five non-success cases, each carrying a text
 * reason, so callers can branch exhaustively with when.
 */
package com.wellelin.rknhardering.probe

sealed interface HiddenCallResult<out T> {
    data class Success<out T>(val value: T) : HiddenCallResult<T>

    /**
     * Because T is covariant, a Nothing-typed case fits any HiddenCallResult<T>.
     */
    data class PermissionDenied(val reason: String) : HiddenCallResult<Nothing>

    data class Unavailable(val reason: String) : HiddenCallResult<Nothing>

    data class Unsupported(val reason: String) : HiddenCallResult<Nothing>

    data class Skipped(val reason: String) : HiddenCallResult<Nothing>

    data class Failure(val reason: String) : HiddenCallResult<Nothing>
}
