/*
 * Data class key whose generated equals and hashCode cover all seven fields, nulls included, so
 * two keys match only when every field agrees.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.model.CallTransportNetworkPath
import com.wellelin.rknhardering.model.CallTransportProbeKind
import com.wellelin.rknhardering.model.CallTransportService

internal data class Key(
    val service: CallTransportService,
    val probeKind: CallTransportProbeKind,
    val networkPath: CallTransportNetworkPath,
    val targetHost: String?,
    val targetPort: Int?,
    val mappedIp: String?,
    val observedPublicIp: String?,
)
