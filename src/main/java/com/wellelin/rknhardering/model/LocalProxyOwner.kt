package com.wellelin.rknhardering.model

/**
 * The app (uid) that owns a local proxy socket; several packages can share one uid.
 */
data class LocalProxyOwner(
    val uid: Int,
    val packageNames: List<String>,
    val appLabels: List<String>,
)
