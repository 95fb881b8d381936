/*
 * Outcome of one call-transport probe; the narrative reports only NEEDS_REVIEW ones.
 */
package com.wellelin.rknhardering.model

enum class CallTransportStatus {
    BASELINE,
    NO_SIGNAL,
    NEEDS_REVIEW,
    UNSUPPORTED,
    ERROR,
}
