/*
 * A connected service with its expected uid, backend version and close callback.
 */
package com.wellelin.rknhardering.probe.privileged

data class PrivilegedProbeConnection(
    val service: IPrivilegedProbeService,
    val expectedUid: Int,
    val backendVersion: Int,
    val close: () -> Unit,
)
