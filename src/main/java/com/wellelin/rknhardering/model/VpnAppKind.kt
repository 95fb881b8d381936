/*
 * Sorts a VPN app into one of two kinds: targeted bypass or generic.
 */
package com.wellelin.rknhardering.model

enum class VpnAppKind {
    TARGETED_BYPASS,
    GENERIC_VPN,
}
