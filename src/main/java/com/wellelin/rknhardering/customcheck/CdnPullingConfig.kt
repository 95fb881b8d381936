package com.wellelin.rknhardering.customcheck

/**
 * Meduza is off unless asked for: fetching it is itself a signal to an observer.
 */
data class CdnPullingConfig(
    val enabled: Boolean = true,
    val timeoutMs: Int = 8000,
    val builtinTargetsEnabled: Boolean = true,
    val meduzaEnabled: Boolean = false,
    val rutrackerEnabled: Boolean = true,
    val customTargets: List<CustomCdnTarget> = emptyList(),
)
