/*
 * RTT triangulation settings: pings per target, timeout in milliseconds, and built-in or custom
 * targets.
 */
package com.wellelin.rknhardering.customcheck

data class RttTriangulationConfig(
    val enabled: Boolean = true,
    val pingCount: Int = 4,
    val timeoutMs: Int = 3000,
    val builtinTargetsEnabled: Boolean = true,
    val customTargets: List<RttTarget> = emptyList(),
)
