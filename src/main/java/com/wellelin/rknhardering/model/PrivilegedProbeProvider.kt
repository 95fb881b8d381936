package com.wellelin.rknhardering.model

/**
 * Who runs the privileged probes; stored by name in pref_beta_privileged_provider.
 */
enum class PrivilegedProbeProvider {
    NONE,
    SHIZUKU,
    ROOT,
}
