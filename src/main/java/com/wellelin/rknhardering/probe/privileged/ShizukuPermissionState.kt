/*
 * These are the four outcomes of ShizukuPermissionController.state.
 */
package com.wellelin.rknhardering.probe.privileged

enum class ShizukuPermissionState {
    GRANTED,
    DENIED,
    RATIONALE_REQUIRED,
    UNAVAILABLE,
}
