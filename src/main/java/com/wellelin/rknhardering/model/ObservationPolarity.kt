/*
 * Gives an observation's result three states, setting an authoritative negative apart from an
 * inconclusive one.
 */
package com.wellelin.rknhardering.model

enum class ObservationPolarity {
    POSITIVE,
    AUTHORITATIVE_NEGATIVE,
    INCONCLUSIVE,
}
