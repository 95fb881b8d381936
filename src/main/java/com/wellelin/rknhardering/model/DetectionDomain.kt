/*
 * Lists the kinds of detection a finding can be attributed to.
 */
package com.wellelin.rknhardering.model

enum class DetectionDomain {
    VPN_OR_PROXY,
    NETWORK_PATH_DIVERGENCE,
    ISOLATED_PROFILE,
    APP_VIRTUALIZATION,
    HOOK_OR_TAMPERING,
    DEVICE_INTEGRITY,
    SYSTEM_NETWORK_CONTEXT,
}
