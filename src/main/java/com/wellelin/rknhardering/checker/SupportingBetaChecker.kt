/*
 * Reports whether the device's traffic seems to go through a proxy or tunnel, using the system
 * ProxySelector and kernel sysfs files for the active network interface. check runs the
 * proxy-selector probe and the interface-driver probe, each only if its flag is set. Both probes
 * end in observation, which fills in the fields every result shares. A separate pair measures
 * traffic: the caller takes one sampleInterfaceTraffic snapshot before its own canary transfer and
 * one after, then passes both to interfaceTrafficObservation. The object keeps no changing state,
 * and every result carries the epochId and timestamp the caller gives.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import android.net.ConnectivityManager
import com.wellelin.rknhardering.R
import com.wellelin.rknhardering.model.BetaObservation
import com.wellelin.rknhardering.model.BetaSuppressionRuleId
import com.wellelin.rknhardering.model.DetectionDomain
import com.wellelin.rknhardering.model.EvidenceConfidence
import com.wellelin.rknhardering.model.EvidenceSource
import com.wellelin.rknhardering.model.ObservationAuthority
import com.wellelin.rknhardering.model.ObservationPolarity
import com.wellelin.rknhardering.model.ProbeAvailability
import java.io.File
import java.net.Proxy
import java.net.ProxySelector
import java.net.URI

object SupportingBetaChecker {

    /**
     * These URIs are only passed to ProxySelector.select to ask how they would be routed; nothing
     * here connects to them.
     */
    private val CONTROL_URIS = listOf(
        URI.create("https://api4.ipify.org/"),
        URI.create("https://api6.ipify.org/"),
        URI.create("https://ifconfig.me/ip"),
    )

    /**
     * Returns zero, one or two observations, with the proxy one first when both flags are set; the
     * interface-traffic observation is never produced here.
     */
    fun check(
        context: Context,
        proxySelectorEnabled: Boolean,
        interfaceDriverEnabled: Boolean,
        epochId: String,
        observedAtElapsedMs: Long,
    ): List<BetaObservation> {
        return buildList {
            if (proxySelectorEnabled) {
                add(proxySelectorObservation(context, epochId, observedAtElapsedMs))
            }
            if (interfaceDriverEnabled) {
                add(interfaceDriverObservation(context, epochId, observedAtElapsedMs))
            }
        }
    }

    /**
     * The selector parameter defaults to the process-wide selector but can be replaced, so a fixed
     * selector can be passed in without touching global state.
     */
    internal fun proxySelectorObservation(
        context: Context,
        epochId: String,
        capturedAtElapsedRealtimeMs: Long,
        selector: ProxySelector? = ProxySelector.getDefault(),
    ): BetaObservation {
        // With no default selector there is nothing to query, so the result is UNAVAILABLE and
        // INCONCLUSIVE rather than a negative.
        if (selector == null) {
            return observation(
                checkId = "beta.proxy_selector",
                probe = EvidenceSource.BETA_PROXY_SELECTOR,
                method = "android_proxy",
                promotionTarget = DetectionDomain.VPN_OR_PROXY,
                status = ProbeAvailability.UNAVAILABLE,
                polarity = ObservationPolarity.INCONCLUSIVE,
                confidence = EvidenceConfidence.LOW,
                summary = context.getString(R.string.beta_proxy_selector_unavailable),
                epochId = epochId,
                capturedAtElapsedRealtimeMs = capturedAtElapsedRealtimeMs,
            )
        }

        // Ask the system selector how it would route a few well-known public endpoints.
        val routes = runCatching {
            // orEmpty turns a null list from a Java selector into no routes. The return inside
            // getOrElse leaves the whole function, so a SecurityException gives PERMISSION_DENIED
            // and any other exception gives ERROR, with the message saved as a fact.
            CONTROL_URIS.flatMap { uri -> selector.select(uri).orEmpty() }
        }.getOrElse { error ->
            return observation(
                checkId = "beta.proxy_selector",
                probe = EvidenceSource.BETA_PROXY_SELECTOR,
                method = "android_proxy",
                promotionTarget = DetectionDomain.VPN_OR_PROXY,
                status = if (error is SecurityException) ProbeAvailability.PERMISSION_DENIED else ProbeAvailability.ERROR,
                polarity = ObservationPolarity.INCONCLUSIVE,
                confidence = EvidenceConfidence.LOW,
                summary = context.getString(R.string.beta_proxy_selector_unavailable),
                facts = mapOf("error" to (error.message ?: error.toString())),
                epochId = epochId,
                capturedAtElapsedRealtimeMs = capturedAtElapsedRealtimeMs,
            )
        }

        // Only non-direct routes count, reduced to a sorted set of type names so repeats across
        // the three URIs collapse; for example HTTP, HTTP and SOCKS become "HTTP, SOCKS". A
        // selector that returns no routes counts as direct.
        val proxied = routes.asSequence()
            .filter { it.type() != Proxy.Type.DIRECT }
            .map { it.type().name }
            .toSortedSet()
        // A proxy found gives POSITIVE at MEDIUM confidence with the UNSCOPED_GLOBAL_STATE
        // suppression; none found gives AUTHORITATIVE_NEGATIVE but only LOW confidence.
        val positive = proxied.isNotEmpty()
        return observation(
            checkId = "beta.proxy_selector",
            probe = EvidenceSource.BETA_PROXY_SELECTOR,
            method = "android_proxy",
            promotionTarget = DetectionDomain.VPN_OR_PROXY,
            status = ProbeAvailability.AVAILABLE,
            polarity = if (positive) ObservationPolarity.POSITIVE else ObservationPolarity.AUTHORITATIVE_NEGATIVE,
            confidence = if (positive) EvidenceConfidence.MEDIUM else EvidenceConfidence.LOW,
            summary = if (positive) {
                context.getString(R.string.beta_proxy_selector_configured, proxied.joinToString(", "))
            } else {
                context.getString(R.string.beta_proxy_selector_direct)
            },
            suppressionRules = if (positive) listOf(BetaSuppressionRuleId.UNSCOPED_GLOBAL_STATE) else emptyList(),
            facts = mapOf("proxy_types" to proxied.joinToString(", ")),
            epochId = epochId,
            capturedAtElapsedRealtimeMs = capturedAtElapsedRealtimeMs,
        )
    }

    /**
     * sysfsReader defaults to readSmallText and can be swapped so file contents can be supplied
     * directly.
     */
    internal fun interfaceDriverObservation(
        context: Context,
        epochId: String,
        capturedAtElapsedRealtimeMs: Long,
        sysfsReader: (String) -> String? = ::readSmallText,
    ): BetaObservation {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        // A null at any step (no ConnectivityManager, no active network, no link properties, no
        // interface name) leaves the name null. A name must also be 1 to 64 characters from the
        // SAFE_INTERFACE_NAME set before it is placed in a path: wlan0 passes, but a name with a
        // slash or space does not.
        val interfaceName = connectivity?.activeNetwork
            ?.let(connectivity::getLinkProperties)
            ?.interfaceName
            ?.takeIf { SAFE_INTERFACE_NAME.matches(it) }
        // With no usable name no sysfs path can be built, and the null name makes the summary the
        // "unavailable" text.
        if (interfaceName == null) {
            return interfaceObservation(
                context = context,
                status = ProbeAvailability.UNAVAILABLE,
                polarity = ObservationPolarity.INCONCLUSIVE,
                confidence = EvidenceConfidence.LOW,
                interfaceName = null,
                epochId = epochId,
                capturedAtElapsedRealtimeMs = capturedAtElapsedRealtimeMs,
            )
        }

        // Kernel sysfs attributes that reveal the driver behind the active link.
        val root = "/sys/class/net/$interfaceName"
        // Files that are missing or unreadable are dropped by mapNotNull, so a value's place in
        // the list is its place among the files that were read, not among these five names.
        val evidenceFiles = listOf("uevent", "tun_flags", "iflink", "addr_assign_type", "operstate")
        val values = evidenceFiles.mapNotNull { sysfsReader("$root/$it") }

        return evaluateInterfaceDriver(
            context = context,
            interfaceName = interfaceName,
            values = values,
            epochId = epochId,
            capturedAtElapsedRealtimeMs = capturedAtElapsedRealtimeMs,
        )
    }

    /**
     * A null field means the interface could not be resolved, or that counter file could not be
     * read or parsed as a number.
     */
    data class InterfaceTrafficSample(
        val interfaceName: String?,
        val rxBytes: Long?,
        val txBytes: Long?,
    )

    /**
     * Uses readSmallText directly rather than an injectable reader; trim removes the trailing
     * newline of a sysfs value so toLongOrNull can parse it.
     */
    fun sampleInterfaceTraffic(context: Context): InterfaceTrafficSample {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        val interfaceName = connectivity?.activeNetwork
            ?.let(connectivity::getLinkProperties)
            ?.interfaceName
            ?.takeIf { SAFE_INTERFACE_NAME.matches(it) }
            ?: return InterfaceTrafficSample(interfaceName = null, rxBytes = null, txBytes = null)
        val statsRoot = "/sys/class/net/$interfaceName/statistics"
        return InterfaceTrafficSample(
            interfaceName = interfaceName,
            rxBytes = readSmallText("$statsRoot/rx_bytes")?.trim()?.toLongOrNull(),
            txBytes = readSmallText("$statsRoot/tx_bytes")?.trim()?.toLongOrNull(),
        )
    }

    fun interfaceTrafficObservation(
        context: Context,
        before: InterfaceTrafficSample,
        after: InterfaceTrafficSample,
        canaryTransferred: Boolean,
        epochId: String,
        capturedAtElapsedRealtimeMs: Long,
    ): BetaObservation {
        // Both snapshots must name the same interface and hold all four counters; wlan0 before and
        // tun0 after gives false and an UNAVAILABLE status. Because && stops early, the !! below
        // run only after all four values are known to be non-null. Example: rx 1000 to 1000 and tx
        // 500 to 620 counts as increased, since either direction is enough; counters that fall, as
        // after a reset, do not.
        val sameInterface = before.interfaceName != null && before.interfaceName == after.interfaceName &&
            before.rxBytes != null && before.txBytes != null &&
            after.rxBytes != null && after.txBytes != null
        // Counters on the active interface moved while the canary transfer ran.
        val increased = canaryTransferred && sameInterface &&
            (after.rxBytes!! > before.rxBytes!! || after.txBytes!! > before.txBytes!!)
        // Polarity is never negative: an available pair with no increase is still INCONCLUSIVE and
        // uses the "unavailable" summary. A positive result gets INSUFFICIENT_REPETITIONS because
        // it rests on one pair of samples.
        return observation(
            checkId = "beta.interface_traffic",
            probe = EvidenceSource.BETA_INTERFACE_TRAFFIC,
            method = "active_egress",
            promotionTarget = DetectionDomain.NETWORK_PATH_DIVERGENCE,
            status = if (sameInterface) ProbeAvailability.AVAILABLE else ProbeAvailability.UNAVAILABLE,
            polarity = if (increased) ObservationPolarity.POSITIVE else ObservationPolarity.INCONCLUSIVE,
            confidence = if (increased) EvidenceConfidence.MEDIUM else EvidenceConfidence.LOW,
            summary = context.getString(
                if (increased) R.string.beta_interface_traffic_correlated
                else R.string.beta_interface_traffic_unavailable,
            ),
            suppressionRules = if (increased) listOf(BetaSuppressionRuleId.INSUFFICIENT_REPETITIONS) else emptyList(),
            facts = mapOf(
                "before_rx" to (before.rxBytes?.toString() ?: "null"),
                "before_tx" to (before.txBytes?.toString() ?: "null"),
                "after_rx" to (after.rxBytes?.toString() ?: "null"),
                "after_tx" to (after.txBytes?.toString() ?: "null"),
                "canary_transferred" to canaryTransferred.toString(),
                "increased" to increased.toString(),
            ),
            epochId = epochId,
            capturedAtElapsedRealtimeMs = capturedAtElapsedRealtimeMs,
        )
    }

    /**
     * An empty values list still names the interface, so interfaceObservation picks the "checked"
     * summary rather than "unavailable".
     */
    internal fun evaluateInterfaceDriver(
        context: Context,
        interfaceName: String,
        values: List<String>,
        epochId: String,
        capturedAtElapsedRealtimeMs: Long,
    ): BetaObservation {
        if (values.isEmpty()) {
            return interfaceObservation(
                context = context,
                status = ProbeAvailability.UNAVAILABLE,
                polarity = ObservationPolarity.INCONCLUSIVE,
                confidence = EvidenceConfidence.LOW,
                interfaceName = interfaceName,
                epochId = epochId,
                capturedAtElapsedRealtimeMs = capturedAtElapsedRealtimeMs,
            )
        }
        // Joining all values and lowercasing them lets one case-insensitive substring search cover
        // every file read.
        val normalized = values.joinToString("\n").lowercase()
        // The first marker in the set's declared order that appears anywhere in the text wins. For
        // example, a uevent of "INTERFACE=tun0" becomes "interface=tun0", which contains "tun", so
        // the result is POSITIVE at MEDIUM confidence.
        val marker = TUNNEL_MARKERS.firstOrNull(normalized::contains)
        return interfaceObservation(
            context = context,
            status = ProbeAvailability.AVAILABLE,
            polarity = if (marker == null) ObservationPolarity.INCONCLUSIVE else ObservationPolarity.POSITIVE,
            confidence = if (marker == null) EvidenceConfidence.LOW else EvidenceConfidence.MEDIUM,
            interfaceName = interfaceName,
            epochId = epochId,
            capturedAtElapsedRealtimeMs = capturedAtElapsedRealtimeMs,
            tunnelKind = marker,
            suppressionRules = if (marker == null) emptyList() else listOf(BetaSuppressionRuleId.NO_CAUSAL_COUNTER_DELTA),
            facts = buildMap {
                // "none" is recorded when no marker matched, so the tunnel_kind key is always
                // present.
                put("tunnel_kind", marker ?: "none")
                values.forEachIndexed { index, value -> put("sysfs_value_$index", value) }
            },
        )
    }

    /**
     * Fills in the check id, source, method and domain shared by every interface-driver result, so
     * callers supply only status, polarity and details.
     */
    private fun interfaceObservation(
        context: Context,
        status: ProbeAvailability,
        polarity: ObservationPolarity,
        confidence: EvidenceConfidence,
        interfaceName: String?,
        epochId: String,
        capturedAtElapsedRealtimeMs: Long,
        tunnelKind: String? = null,
        suppressionRules: List<BetaSuppressionRuleId> = emptyList(),
        facts: Map<String, String> = emptyMap(),
    ): BetaObservation = observation(
        checkId = "beta.interface_driver",
        probe = EvidenceSource.BETA_LINK_DRIVER,
        method = "kernel_link",
        promotionTarget = DetectionDomain.VPN_OR_PROXY,
        status = status,
        polarity = polarity,
        confidence = confidence,
        summary = when {
            // Summary precedence: a tunnel marker wins, then a known interface name, and only with
            // neither is it the "unavailable" text.
            tunnelKind != null -> context.getString(R.string.beta_interface_driver_tunnel, tunnelKind)
            interfaceName != null -> context.getString(R.string.beta_interface_driver_checked)
            else -> context.getString(R.string.beta_interface_driver_unavailable)
        },
        suppressionRules = suppressionRules,
        facts = facts,
        epochId = epochId,
        capturedAtElapsedRealtimeMs = capturedAtElapsedRealtimeMs,
    )

    /**
     * Every result passes through here. method becomes the independenceGroup and authority is
     * always PUBLIC_ANDROID_API. The summary is added to facts under "summary"; because the right
     * side of + wins, it replaces any "summary" key already in facts.
     */
    private fun observation(
        checkId: String,
        probe: EvidenceSource,
        method: String,
        promotionTarget: DetectionDomain,
        status: ProbeAvailability,
        polarity: ObservationPolarity,
        confidence: EvidenceConfidence,
        summary: String,
        suppressionRules: List<BetaSuppressionRuleId> = emptyList(),
        facts: Map<String, String> = emptyMap(),
        epochId: String,
        capturedAtElapsedRealtimeMs: Long,
    ): BetaObservation = BetaObservation(
        checkId = checkId,
        source = probe,
        availability = status,
        polarity = polarity,
        authority = ObservationAuthority.PUBLIC_ANDROID_API,
        confidence = confidence,
        independenceGroup = method,
        detectionDomain = promotionTarget,
        facts = facts + ("summary" to summary),
        suppressions = suppressionRules,
        observedAtElapsedMs = capturedAtElapsedRealtimeMs,
        networkEpochId = epochId,
    )

    // Reads at most MAX_SYSFS_TEXT_LENGTH chars; any failure yields null.
    private fun readSmallText(path: String): String? = runCatching {
        // Any exception from opening or reading, such as a missing file or denied access, makes
        // runCatching return null.
        File(path).bufferedReader().use { reader ->
            buildString {
                val buffer = CharArray(1024)
                // Each read asks for no more than the room left, so the text never goes past the
                // cap; for example, after 4000 chars only 96 more are requested.
                while (length < MAX_SYSFS_TEXT_LENGTH) {
                    val count = reader.read(buffer, 0, minOf(buffer.size, MAX_SYSFS_TEXT_LENGTH - length))
                    // read returns -1 at end of file, which ends the loop before the cap is
                    // reached.
                    if (count <= 0) break
                    append(buffer, 0, count)
                }
            }
        }
    }.getOrNull()

    /**
     * Matched as substrings of the lowercased sysfs text, so a marker counts wherever it appears,
     * including inside an interface name.
     */
    private val TUNNEL_MARKERS = setOf("tun", "wireguard", "xfrm", "vti", "ovpn", "tuntap")
    /**
     * The whole name must match, since Regex.matches checks the full input, not a part of it.
     */
    private val SAFE_INTERFACE_NAME = Regex("[A-Za-z0-9_.:-]{1,64}")
    /**
     * The same cap applies to the statistics counter reads in sampleInterfaceTraffic.
     */
    private const val MAX_SYSFS_TEXT_LENGTH = 4096
}
