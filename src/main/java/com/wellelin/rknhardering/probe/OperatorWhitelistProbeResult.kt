package com.wellelin.rknhardering.probe

/**
 * Whether the mobile operator lets only whitelisted destinations through; the verdict narrative
 * adds its whitelist note when it does.
 */
data class OperatorWhitelistProbeResult(
    val whitelistActive: Boolean,
)
