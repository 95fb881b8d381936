/*
 * Display groups, each with a string id and a title string resource. Declaration order sets
 * section order in BetaChecksGrouping.sections, and HOOK_TIMING is the one group that is never
 * rated CLEAN.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.R

enum class BetaDisplayGroup(val id: String, val titleRes: Int) {
    OVERVIEW("overview", R.string.beta_group_overview),
    ANDROID_PROFILE("android_profile", R.string.beta_group_android_profile),
    SOCKETS_ROUTING("sockets_routing", R.string.beta_group_sockets_routing),
    VPN_KERNEL_POLICY("vpn_kernel_policy", R.string.beta_group_vpn_kernel_policy),
    ACTIVE_NETWORK("active_network", R.string.beta_group_active_network),
    INTEGRITY_ISOLATION("integrity_isolation", R.string.beta_group_integrity_isolation),
    HOOK_TIMING("hook_timing", R.string.beta_group_hook_timing),
}
