/*
 * Models each outcome of a privileged probe as a sealed type, so a `when` over it must cover every
 * case.
 */
package com.wellelin.rknhardering.probe.privileged

import com.wellelin.rknhardering.model.PrivilegedProbeProvider

sealed interface PrivilegedProbeResult {
    data object Disabled : PrivilegedProbeResult
    data class Unavailable(val provider: PrivilegedProbeProvider) : PrivilegedProbeResult
    data class PermissionDenied(val provider: PrivilegedProbeProvider) : PrivilegedProbeResult
    data class MalformedResponse(val provider: PrivilegedProbeProvider) : PrivilegedProbeResult
    /**
     * Only this case carries row data. Equality and hashCode compare `rows` by array reference,
     * not by content.
     */
    data class Available(
        val identity: PrivilegedProviderIdentity,
        val rows: Array<String>,
    ) : PrivilegedProbeResult
}
