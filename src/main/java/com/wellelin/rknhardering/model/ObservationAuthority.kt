/*
 * Labels the kind of source behind an observation, from HEURISTIC to ACTIVE_CANARY.
 */
package com.wellelin.rknhardering.model

enum class ObservationAuthority {
    HEURISTIC,
    PUBLIC_ANDROID_API,
    HIDDEN_ANDROID_API,
    BINDER_SERVICE,
    LIBC_OR_PRIVATE_LIBRARY,
    KERNEL_QUERY,
    ACTIVE_CANARY,
}
