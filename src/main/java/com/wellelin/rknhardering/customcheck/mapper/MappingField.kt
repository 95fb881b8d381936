package com.wellelin.rknhardering.customcheck.mapper

/**
 * A value a custom endpoint can supply, with the keys it usually has in JSON answers.
 */
enum class MappingField(val defaultKeys: List<String>) {
    IP(listOf("ip", "query", "ip_address", "address")),
    COUNTRY_CODE(listOf("country_code", "countryCode", "country")),
    COUNTRY_NAME(listOf("country_name", "countryName", "country")),
    ISP(listOf("isp")),
    ORG(listOf("org", "organization")),
    ASN(listOf("asn", "as")),
    IS_HOSTING(listOf("is_hosting", "hosting", "is_datacenter")),
    IS_PROXY(listOf("is_proxy", "proxy", "is_vpn")),
}
