/*
 * Groups the network's and home SIM's country and operator codes with roaming flags in one
 * immutable value. Every field defaults to null or false, so a no-argument instance carries no
 * facts.
 */
package com.wellelin.rknhardering.model

data class LocationSignalsFacts(
    val networkMcc: String? = null,
    val networkMnc: String? = null,
    val networkCountryIso: String? = null,
    val networkOperatorName: String? = null,
    val networkIsRussia: Boolean = false,
    val homeSimMcc: String? = null,
    val homeSimMnc: String? = null,
    val homeSimCountryIso: String? = null,
    val homeSimCountryIsRussia: Boolean = false,
    val homeSimOperatorName: String? = null,
    val anySimReportedRoaming: Boolean = false,
    val homeRoutedRoaming: Boolean = false,
    val homeRoutedRoamingReason: String? = null,
)
