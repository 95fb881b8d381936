package com.wellelin.rknhardering.probe

/** One route of the kernel's table: [destinationHex] is empty for a default route. */
data class NativeRouteEntry(
    val interfaceName: String,
    val family: Int,
    val destinationHex: String,
    val isDefault: Boolean,
    val prefixLength: Int = 0,
)
