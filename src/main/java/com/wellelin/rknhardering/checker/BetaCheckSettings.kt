/*
 * Bundles the beta-check switches into one immutable value: the master flag, hook timing,
 * bpfNetfilter, aggressive and privileged probing default off, and the other categories default
 * on.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.model.PrivilegedProbeProvider

/**
 * As a data class, one setting changes through copy() and the rest keep their values.
 */
data class BetaCheckSettings(
    val enabled: Boolean = false,
    val hookTiming: Boolean = false,
    val hiddenAndroidApis: Boolean = true,
    val kernelNetlink: Boolean = true,
    val socketOracles: Boolean = true,
    val profileIsolation: Boolean = true,
    val sandboxIntegrity: Boolean = true,
    val bpfNetfilter: Boolean = false,
    val aggressive: Boolean = false,
    val privilegedChecksEnabled: Boolean = false,
    val privilegedProvider: PrivilegedProbeProvider = PrivilegedProbeProvider.NONE
)
