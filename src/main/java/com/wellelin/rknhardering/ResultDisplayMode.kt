package com.wellelin.rknhardering

/**
 * How much of each check's result the main screen shows: SIMPLE only the status, NORMAL the findings
 * as well, ADVANCED also the informational findings.
 */
enum class ResultDisplayMode {
    SIMPLE,
    NORMAL,
    ADVANCED,
}
