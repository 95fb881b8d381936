/*
 * Holds one leak finding as a kind label, optional detail, and a count that is zero unless set.
 */
package com.wellelin.rknhardering.probe

data class NativeVpnLeakFinding(
    val kind: String,
    val detail: String?,
    val count: Int = 0,
)
