package com.wellelin.rknhardering.network

/**
 * Interface names reach us in several forms: netlink gives "eth0@if12", aliases look like
 * "wlan0:1". Both sides of a comparison go through canonicalName so that such forms match.
 */
object NetworkInterfaceNameNormalizer {
    fun canonicalName(name: String): String? =
        name.trim().substringBefore('@').substringBefore(':').takeIf { it.isNotEmpty() }
}
