/*
 * Pairs a host label for display with its URLs; private, so usable only within this file.
 */
package com.wellelin.rknhardering.probe

private data class ProbeTarget(
    val displayHost: String,
    val urls: List<String>
)
