package com.wellelin.rknhardering.customcheck

import com.wellelin.rknhardering.network.DnsResolverConfig

/**
 * The per-check settings of a profile. dnsResolver, when set, replaces the app's DNS setting for
 * scans run with this profile.
 */
data class ChecksConfig(
    val geoIp: GeoIpConfig = GeoIpConfig(),
    val ipComparison: IpComparisonConfig = IpComparisonConfig(),
    val cdnPulling: CdnPullingConfig = CdnPullingConfig(),
    val directSigns: DirectSignsConfig = DirectSignsConfig(),
    val indirectSigns: IndirectSignsConfig = IndirectSignsConfig(),
    val callTransport: CallTransportConfig = CallTransportConfig(),
    val locationSignals: LocationSignalsConfig = LocationSignalsConfig(),
    val icmpSpoofing: IcmpSpoofingConfig = IcmpSpoofingConfig(),
    val rttTriangulation: RttTriangulationConfig = RttTriangulationConfig(),
    val customDomains: List<CustomDomain> = emptyList(),
    val dnsResolver: DnsResolverConfig? = null,
)
