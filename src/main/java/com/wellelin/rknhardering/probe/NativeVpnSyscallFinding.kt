/*
 * Holds one syscall finding as a kind label with optional detail text.
 */
package com.wellelin.rknhardering.probe

data class NativeVpnSyscallFinding(
    val kind: String,
    val detail: String?,
)
