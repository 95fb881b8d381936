/*
 * Pairs a provider with a uid and protocol and backend version numbers, carried by
 * PrivilegedProbeResult.Available.
 */
package com.wellelin.rknhardering.probe.privileged

import com.wellelin.rknhardering.model.PrivilegedProbeProvider

data class PrivilegedProviderIdentity(
    val provider: PrivilegedProbeProvider,
    val uid: Int,
    val protocolVersion: Int,
    val backendVersion: Int,
)
