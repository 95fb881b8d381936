/*
 * Holds optional technical details about a VPN app; every field has a default, so callers set only
 * the values they have.
 */
package com.wellelin.rknhardering.model

data class VpnAppTechnicalMetadata(
    val versionName: String? = null,
    val serviceNames: List<String> = emptyList(),
    val appType: String? = null,
    val coreType: String? = null,
    val corePath: String? = null,
    val goVersion: String? = null,
    val systemApp: Boolean = false,
    val matchedByNameHeuristic: Boolean = false,
)
