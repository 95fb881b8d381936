/*
 * Checks that CheckSettings.load builds settings from the app's stored preferences. It also checks
 * that, when a custom profile is passed, load takes the profile's IP comparison, domains and DNS
 * resolver over the stored values. Both tests write the real preference store through
 * AppUiSettings.prefs, so each load reads what was just committed.
 */
package com.wellelin.rknhardering.checker

import org.robolectric.RuntimeEnvironment
import com.wellelin.rknhardering.AppUiSettings
import com.wellelin.rknhardering.customcheck.ChecksConfig
import com.wellelin.rknhardering.customcheck.CustomCheckProfile
import com.wellelin.rknhardering.customcheck.CustomDomain
import com.wellelin.rknhardering.customcheck.IpComparisonConfig
import com.wellelin.rknhardering.model.PrivilegedProbeProvider
import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.network.DnsResolverMode
import com.wellelin.rknhardering.probe.TunProbeModeOverride
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CheckSettingsTest {

    /**
     * The Robolectric application; its preference store is what both load calls read.
     */
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun fromStoredPreferences() {
        // With nothing stored yet, load returns exactly the defaults of a CheckSettings built with
        // no arguments.
        assertEquals(CheckSettings(), CheckSettings.load(context))
        // commit writes synchronously, unlike apply, so the load right after it sees every value.
        AppUiSettings.prefs(context).edit()
            .putBoolean("pref_beta_checks_enabled", true)
            .putBoolean("pref_beta_kernel_netlink", false)
            .putString("pref_beta_privileged_provider", "ROOT")
            .putBoolean("pref_tun_probe_debug_enabled", true)
            .putString("pref_tun_probe_mode", "CURL")
            .putBoolean("pref_network_requests_enabled", false)
            .putString("pref_dns_mode", "DIRECT")
            .putString("pref_dns_servers", "192.0.2.1, 192.0.2.2:5353")
            .putString("pref_port_range", "full")
            .commit()
        val settings = CheckSettings.load(context)
        assertTrue(settings.beta.enabled)
        assertFalse(settings.beta.kernelNetlink)
        // socketOracles was never written, so it keeps its default of true even though
        // kernelNetlink is stored as false.
        assertTrue(settings.beta.socketOracles)
        assertEquals(PrivilegedProbeProvider.ROOT, settings.beta.privilegedProvider)
        assertTrue(settings.tunProbeDebugEnabled)
        assertEquals(TunProbeModeOverride.CURL, settings.tunProbeModeOverride)
        assertFalse(settings.networkRequestsEnabled)
        assertEquals(DnsResolverMode.DIRECT, settings.resolverConfig.mode)
        assertEquals(listOf("192.0.2.1", "192.0.2.2:5353"), settings.resolverConfig.servers)
        assertEquals("full", settings.portRange)
        // No profile was passed, so there is no profile id.
        assertNull(settings.customProfileId)

        // An unknown stored provider falls back to NONE, as the settings screen reads it.
        AppUiSettings.prefs(context).edit().putString("pref_beta_privileged_provider", "MAGIC").commit()
        assertEquals(PrivilegedProbeProvider.NONE, CheckSettings.load(context).beta.privilegedProvider)
    }

    @Test
    fun fromActiveProfile() {
        val profileDns = DnsResolverConfig(DnsResolverMode.DOH, dohUrl = "https://dns.example/dns-query")
        val profile = CustomCheckProfile(
            id = "p1",
            name = "Strict",
            checksConfig = ChecksConfig(
                ipComparison = IpComparisonConfig(timeoutMs = 2000, builtinNonRuCheckersEnabled = false),
                customDomains = listOf(CustomDomain("example.org")),
                dnsResolver = profileDns,
            ),
        )
        // A stored DNS mode of DIRECT is written so that the resolver assertion below shows the
        // profile's DoH config winning over the preference.
        AppUiSettings.prefs(context).edit().putString("pref_dns_mode", "DIRECT").commit()
        val settings = CheckSettings.load(context, profile)
        assertEquals(profile.checksConfig.ipComparison, settings.ipComparison)
        // The profile's custom domains become the list of domains the reachability check probes.
        assertEquals(listOf(CustomDomain("example.org")), settings.reachabilityDomains)
        assertEquals(profileDns, settings.resolverConfig)
        assertEquals("p1", settings.customProfileId)
        assertEquals("Strict", settings.customProfileName)
        // The CDN check runs as the profile's config says, which is on by default.
        assertTrue(settings.cdnPulling.enabled)
    }
}
