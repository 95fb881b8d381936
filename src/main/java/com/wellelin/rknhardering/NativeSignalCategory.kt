/*
 * Fixed set of categories that native signals are grouped under, each constant carrying the string
 * resource used as its title.
 */
package com.wellelin.rknhardering

import androidx.annotation.StringRes

enum class NativeSignalCategory(@StringRes val titleRes: Int) {
    INTERFACES(R.string.native_category_interfaces),
    ROUTES(R.string.native_category_routes),
    VPN_ARTIFACTS(R.string.native_category_vpn_artifacts),
    HOOKS(R.string.native_category_hooks),
    ROOT(R.string.native_category_root),
    EMULATION(R.string.native_category_emulation),
    GENERAL(R.string.native_category_general),
}
