/*
 * Holds the settings of one scan as an immutable value built from two sources. The global
 * switches, port options and DNS screen values come from the app's SharedPreferences. The
 * per-check configurations come from the active custom profile. load gets the prefs and passes
 * them, with the profile, to from, which maps every field in turn. Private helpers parse the
 * resolver keys, the beta switches, enum-valued keys and list-valued keys. Each read has a
 * fallback, so an unset key or an unreadable enum name leaves a default instead of failing.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import android.content.SharedPreferences
import com.wellelin.rknhardering.AppUiSettings
import com.wellelin.rknhardering.customcheck.CallTransportConfig
import com.wellelin.rknhardering.customcheck.CdnPullingConfig
import com.wellelin.rknhardering.customcheck.ChecksConfig
import com.wellelin.rknhardering.customcheck.CustomCheckProfile
import com.wellelin.rknhardering.customcheck.CustomDomain
import com.wellelin.rknhardering.customcheck.DirectSignsConfig
import com.wellelin.rknhardering.customcheck.GeoIpConfig
import com.wellelin.rknhardering.customcheck.IcmpSpoofingConfig
import com.wellelin.rknhardering.customcheck.IndirectSignsConfig
import com.wellelin.rknhardering.customcheck.IpComparisonConfig
import com.wellelin.rknhardering.customcheck.LocationSignalsConfig
import com.wellelin.rknhardering.customcheck.RttTriangulationConfig
import com.wellelin.rknhardering.model.PrivilegedProbeProvider
import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.network.DnsResolverMode
import com.wellelin.rknhardering.probe.TunProbeModeOverride

/**
 * Everything a scan needs to know, fixed when the scan starts so that a settings change during
 * the scan does not split it.
 */
data class CheckSettings(
    val resolverConfig: DnsResolverConfig = DnsResolverConfig(),
    val networkRequestsEnabled: Boolean = true,
    val geoIp: GeoIpConfig = GeoIpConfig(),
    val ipComparison: IpComparisonConfig = IpComparisonConfig(),
    val cdnPulling: CdnPullingConfig = CdnPullingConfig(),
    val cdnPullingMeduzaEnabled: Boolean = false,
    val directSigns: DirectSignsConfig = DirectSignsConfig(),
    val indirectSigns: IndirectSignsConfig = IndirectSignsConfig(),
    val callTransport: CallTransportConfig = CallTransportConfig(),
    val callTransportProbeEnabled: Boolean = true,
    val locationSignals: LocationSignalsConfig = LocationSignalsConfig(),
    val icmpSpoofing: IcmpSpoofingConfig = IcmpSpoofingConfig(),
    val rttTriangulation: RttTriangulationConfig = RttTriangulationConfig(),
    val reachabilityDomains: List<CustomDomain> = emptyList(),
    val splitTunnelEnabled: Boolean = true,
    val proxyScanEnabled: Boolean = true,
    val proxyAuthProbeEnabled: Boolean = false,
    val xrayApiScanEnabled: Boolean = true,
    val clashApiScanEnabled: Boolean = true,
    val portRange: String = "popular",
    val portRangeStart: Int = 1024,
    val portRangeEnd: Int = 65535,
    val splitTunnelConnectTimeoutMs: Int = 3000,
    val splitTunnelCheckUnderlyingNetwork: Boolean = true,
    val splitTunnelCheckVpnNetworkBinding: Boolean = true,
    val splitTunnelCheckMtprotoViaProxy: Boolean = true,
    val tunProbeDebugEnabled: Boolean = false,
    val tunProbeModeOverride: TunProbeModeOverride = TunProbeModeOverride.AUTO,
    val beta: BetaCheckSettings = BetaCheckSettings(),
    val customProfileId: String? = null,
    val customProfileName: String? = null,
) {
    // load only picks the app's prefs through AppUiSettings.prefs. from does all the mapping on
    // whatever SharedPreferences it is given, so the same rules apply to any prefs object passed
    // in.
    companion object {
        /** The settings of a scan started now, with the given active profile (null: none). */
        fun load(context: Context, profile: CustomCheckProfile? = null): CheckSettings =
            from(AppUiSettings.prefs(context), profile)

        /**
         * The app's pref_* keys give the global switches; the profile gives the per-check
         * configs. An unset key or a missing profile leaves the defaults above.
         */
        fun from(prefs: SharedPreferences, profile: CustomCheckProfile?): CheckSettings {
            // With no profile, a default ChecksConfig supplies every per-check config. The DNS
            // resolver is the one exception: a null checks.dnsResolver falls back to the DNS
            // screen's keys, and a profile's own resolver overrides that screen.
            val checks = profile?.checksConfig ?: ChecksConfig()
            // A default instance gives the fallbacks for most keys, so those stay in step with the
            // constructor defaults. A few reads, such as the network, Meduza, call-transport and
            // tun debug switches, repeat literal defaults that currently match.
            val defaults = CheckSettings()
            // customProfileId and customProfileName are copied from the profile, so both are null
            // when no profile is active. On the DNS path, a pref_doh_url that is blank after
            // trimming becomes null, not an empty URL.
            return CheckSettings(
                resolverConfig = checks.dnsResolver ?: resolverConfig(prefs),
                networkRequestsEnabled = prefs.getBoolean("pref_network_requests_enabled", true),
                geoIp = checks.geoIp,
                ipComparison = checks.ipComparison,
                cdnPulling = checks.cdnPulling,
                cdnPullingMeduzaEnabled = prefs.getBoolean("pref_cdn_pulling_meduza_enabled", false),
                directSigns = checks.directSigns,
                indirectSigns = checks.indirectSigns,
                callTransport = checks.callTransport,
                callTransportProbeEnabled = prefs.getBoolean("pref_call_transport_probe_enabled", true),
                locationSignals = checks.locationSignals,
                icmpSpoofing = checks.icmpSpoofing,
                rttTriangulation = checks.rttTriangulation,
                reachabilityDomains = checks.customDomains,
                splitTunnelEnabled = prefs.getBoolean("pref_split_tunnel_enabled", defaults.splitTunnelEnabled),
                proxyScanEnabled = prefs.getBoolean("pref_proxy_scan_enabled", defaults.proxyScanEnabled),
                proxyAuthProbeEnabled = prefs.getBoolean("pref_proxy_auth_probe_enabled", defaults.proxyAuthProbeEnabled),
                xrayApiScanEnabled = prefs.getBoolean("pref_xray_api_scan_enabled", defaults.xrayApiScanEnabled),
                clashApiScanEnabled = prefs.getBoolean("pref_clash_api_scan_enabled", defaults.clashApiScanEnabled),
                portRange = prefs.getString("pref_port_range", null) ?: defaults.portRange,
                portRangeStart = prefs.getInt("pref_port_range_start", defaults.portRangeStart),
                portRangeEnd = prefs.getInt("pref_port_range_end", defaults.portRangeEnd),
                splitTunnelConnectTimeoutMs = prefs.getInt(
                    "pref_split_tunnel_connect_timeout_ms",
                    defaults.splitTunnelConnectTimeoutMs,
                ),
                splitTunnelCheckUnderlyingNetwork = prefs.getBoolean(
                    "pref_split_tunnel_check_underlying_network",
                    defaults.splitTunnelCheckUnderlyingNetwork,
                ),
                splitTunnelCheckVpnNetworkBinding = prefs.getBoolean(
                    "pref_split_tunnel_check_vpn_network_binding",
                    defaults.splitTunnelCheckVpnNetworkBinding,
                ),
                splitTunnelCheckMtprotoViaProxy = prefs.getBoolean(
                    "pref_split_tunnel_check_mtproto_via_proxy",
                    defaults.splitTunnelCheckMtprotoViaProxy,
                ),
                tunProbeDebugEnabled = prefs.getBoolean("pref_tun_probe_debug_enabled", false),
                tunProbeModeOverride = enumPref(prefs, "pref_tun_probe_mode", TunProbeModeOverride.AUTO),
                beta = betaSettings(prefs),
                customProfileId = profile?.id,
                customProfileName = profile?.name,
            )
        }

        /** The DNS screen's keys; servers and bootstrap are lists separated by commas, spaces or lines. */
        private fun resolverConfig(prefs: SharedPreferences) = DnsResolverConfig(
            mode = enumPref(prefs, "pref_dns_mode", DnsResolverMode.SYSTEM),
            servers = listPref(prefs, "pref_dns_servers"),
            dohUrl = prefs.getString("pref_doh_url", null)?.trim()?.ifEmpty { null },
            bootstrap = listPref(prefs, "pref_doh_bootstrap"),
        )

        /** The keys and defaults SettingsBetaChecksFragment writes and shows. */
        private fun betaSettings(prefs: SharedPreferences) = BetaCheckSettings(
            enabled = prefs.getBoolean("pref_beta_checks_enabled", false),
            hookTiming = prefs.getBoolean("pref_beta_hook_timing", false),
            hiddenAndroidApis = prefs.getBoolean("pref_beta_hidden_android_apis", true),
            kernelNetlink = prefs.getBoolean("pref_beta_kernel_netlink", true),
            socketOracles = prefs.getBoolean("pref_beta_socket_oracles", true),
            profileIsolation = prefs.getBoolean("pref_beta_profile_isolation", true),
            sandboxIntegrity = prefs.getBoolean("pref_beta_sandbox_integrity", true),
            bpfNetfilter = prefs.getBoolean("pref_beta_bpf_netfilter", false),
            aggressive = prefs.getBoolean("pref_beta_aggressive_scan", false),
            privilegedChecksEnabled = prefs.getBoolean("pref_beta_privileged_checks_enabled", false),
            privilegedProvider = enumPref(prefs, "pref_beta_privileged_provider", PrivilegedProbeProvider.NONE),
        )

        /**
         * Matching is by exact constant name: a stored "SYSTEM" gives DnsResolverMode.SYSTEM, but
         * "system" makes enumValueOf throw. runCatching turns that into null and so into the
         * default, the same result as an unset key. reified is what lets enumValueOf see T.
         */
        private inline fun <reified T : Enum<T>> enumPref(prefs: SharedPreferences, key: String, default: T): T =
            prefs.getString(key, null)?.let { name -> runCatching { enumValueOf<T>(name) }.getOrNull() } ?: default

        private fun listPref(prefs: SharedPreferences, key: String): List<String> =
            prefs.getString(key, null).orEmpty().split(',', ' ', '\n').map { it.trim() }.filter { it.isNotEmpty() }
    }
}
