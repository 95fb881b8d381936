/*
 * Outcome of a connect attempt: a live connection, a permission refusal, or the service being
 * unavailable.
 */
package com.wellelin.rknhardering.probe.privileged

sealed interface PrivilegedConnectionResult {
    data class Connected(val connection: PrivilegedProbeConnection) : PrivilegedConnectionResult
    data object PermissionDenied : PrivilegedConnectionResult
    data object Unavailable : PrivilegedConnectionResult
}
