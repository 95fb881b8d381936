/*
 * Pairs an ASN string with a country code, either possibly null.
 */
package com.wellelin.rknhardering.model

data class AsnInfo(
    val asn: String?,
    val countryCode: String?,
)
