package com.wellelin.rknhardering.model

/**
 * The overall result of a scan, one per verdict title: clean, review, detected.
 */
enum class Verdict {
    NOT_DETECTED,
    NEEDS_REVIEW,
    DETECTED,
}
