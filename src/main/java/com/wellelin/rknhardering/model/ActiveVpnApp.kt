/*
 * Records one VPN app entry: nullable identity fields plus the required evidence source and
 * confidence.
 */
package com.wellelin.rknhardering.model

data class ActiveVpnApp(
    val packageName: String?,
    val serviceName: String?,
    val family: String?,
    val kind: VpnAppKind?,
    val source: EvidenceSource,
    val confidence: EvidenceConfidence,
    val technicalMetadata: VpnAppTechnicalMetadata? = null,
)
