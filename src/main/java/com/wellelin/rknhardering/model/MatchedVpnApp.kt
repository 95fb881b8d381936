/*
 * Records one package matched as a VPN app with its evidence source, confidence and active flag.
 * Its technical metadata defaults to null.
 */
package com.wellelin.rknhardering.model

data class MatchedVpnApp(
    val packageName: String,
    val appName: String,
    val family: String?,
    val kind: VpnAppKind,
    val source: EvidenceSource,
    val active: Boolean,
    val confidence: EvidenceConfidence,
    val technicalMetadata: VpnAppTechnicalMetadata? = null,
)
