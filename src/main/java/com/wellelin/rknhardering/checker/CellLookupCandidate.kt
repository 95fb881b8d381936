/*
 * Immutable value holding one cell's radio, network codes, area code, optional cell ids,
 * registration flag and signal strength.
 */
package com.wellelin.rknhardering.checker

internal data class CellLookupCandidate(
    val radio: String,
    val mcc: String,
    val mnc: String,
    val areaCode: Long,
    val cellId: Long? = null,
    val newRadioCellId: Long? = null,
    val registered: Boolean,
    val signalStrength: Int? = null,
)
