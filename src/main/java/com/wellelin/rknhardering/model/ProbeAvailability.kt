package com.wellelin.rknhardering.model

/**
 * How a probe ended. The order is the order of the beta coverage summary, and the privileged wire
 * format maps each constant exhaustively, so a new constant must be added there too.
 */
enum class ProbeAvailability {
    AVAILABLE,
    UNSUPPORTED,
    PERMISSION_DENIED,
    UNAVAILABLE,
    ERROR,
    MALFORMED_RESPONSE,
    TRUNCATED,
    SKIPPED,
    RACE,
}
