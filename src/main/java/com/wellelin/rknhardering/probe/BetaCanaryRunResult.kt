/*
 * Bundles a run's overall status with its observations, and only status is required.
 */
package com.wellelin.rknhardering.probe

data class BetaCanaryRunResult(
    val schemaVersion: Int = BETA_CANARY_SCHEMA_VERSION,
    val status: BetaCanaryStatus,
    val runTokenHash: String? = null,
    val boundNetworkHandle: Long? = null,
    val observations: List<BetaCanaryObservation> = emptyList(),
    val reason: String? = null,
)
