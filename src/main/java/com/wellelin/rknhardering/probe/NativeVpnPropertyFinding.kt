/*
 * Holds one property finding: a kind label plus the optional property name and its value.
 */
package com.wellelin.rknhardering.probe

data class NativeVpnPropertyFinding(
    val kind: String,
    val prop: String?,
    val value: String?,
)
