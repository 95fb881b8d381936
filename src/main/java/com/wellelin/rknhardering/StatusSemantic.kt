package com.wellelin.rknhardering

/**
 * What a status means, apart from how it is drawn. The symbol goes before the label in a
 * colour-vision mode, so that the status does not rest on colour alone.
 */
enum class StatusSemantic(val symbol: String) {
    CLEAN("✓"),
    REVIEW("!"),
    DETECTED("✕"),
    ERROR("?"),
    NEUTRAL("•"),
}
