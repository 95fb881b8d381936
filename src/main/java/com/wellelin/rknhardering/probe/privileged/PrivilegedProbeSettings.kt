/*
 * Bundles the beta and privileged master flags with the selected provider.
 */
package com.wellelin.rknhardering.probe.privileged

import com.wellelin.rknhardering.model.PrivilegedProbeProvider

data class PrivilegedProbeSettings(
    val betaMasterEnabled: Boolean,
    val privilegedMasterEnabled: Boolean,
    val provider: PrivilegedProbeProvider,
)
