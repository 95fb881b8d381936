/*
 * Holds one scan's phase, scanned and total counts, and current port.
 */
package com.wellelin.rknhardering.probe

data class ScanProgress(
    val phase: ScanPhase,
    val scanned: Int,
    val total: Int,
    val currentPort: Int,
)
