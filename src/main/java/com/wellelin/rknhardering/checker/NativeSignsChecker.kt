/*
 * Turns the answers of the native probes, plus the Java interface list and Build fields, into
 * findings for one category. Each evaluate function builds its findings with info, review or
 * detected, then hands them to evaluation, which derives evidence and the detected and needsReview
 * flags from them. Findings built with info never become evidence and never raise a flag. An empty
 * input gives either one informational finding or an empty Evaluation, depending on the function.
 */
package com.wellelin.rknhardering.checker

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.os.Build
import com.wellelin.rknhardering.NativeSignalCatalog
import com.wellelin.rknhardering.R
import com.wellelin.rknhardering.model.CategoryResult
import com.wellelin.rknhardering.model.EvidenceConfidence
import com.wellelin.rknhardering.model.EvidenceItem
import com.wellelin.rknhardering.model.EvidenceSource
import com.wellelin.rknhardering.model.Finding
import com.wellelin.rknhardering.model.NativeSignalId
import com.wellelin.rknhardering.network.NetworkInterfaceNameNormalizer
import com.wellelin.rknhardering.probe.NativeInterfaceProbe
import com.wellelin.rknhardering.probe.NativeInterfaceProbe.NativeInterface
import com.wellelin.rknhardering.probe.NativeRouteEntry
import com.wellelin.rknhardering.probe.NativeSignsBridge
import com.wellelin.rknhardering.probe.NativeVpnAdvancedFinding
import com.wellelin.rknhardering.probe.NativeVpnLeakFinding
import com.wellelin.rknhardering.probe.NativeVpnPropertyFinding
import com.wellelin.rknhardering.probe.NativeVpnSyscallFinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import java.net.NetworkInterface

/**
 * What the kernel shows through the app's native library, where hooks in the Java layer cannot
 * hide it: interfaces and routes of a tunnel, hooking frameworks, root, emulation and the user the
 * app runs as. The steps are in [NativeSignsCheckerCheckClosure2]; each evaluate* here turns one
 * probe's answer into findings.
 */
object NativeSignsChecker {
    /** One probe's findings and evidence with the flags they raise. */
    data class Evaluation(
        val findings: List<Finding> = emptyList(),
        val evidence: List<EvidenceItem> = emptyList(),
        val detected: Boolean = false,
        val needsReview: Boolean = false,
    )

    /**
     * Any interface whose reported type equals this value is flagged as a tun/tap device by type
     * alone, whatever its name.
     */
    private const val TUN_TYPE = 65534
    /**
     * Matched as case-sensitive name prefixes, so "tun0", "wg1" and "ppp0" all count, while "TUN0"
     * does not.
     */
    private val VPN_PREFIXES = listOf("tun", "tap", "wg", "ppp", "utun", "vpn")
    /**
     * A name starting with one of these only asks for review, unlike the VPN prefixes above.
     */
    private val IPSEC_PREFIXES = listOf("ipsec", "xfrm")

    /**
     * The whole check runs on the IO dispatcher, so the probe calls stay off the caller's thread.
     */
    suspend fun check(context: Context): CategoryResult =
        withContext(Dispatchers.IO) { coroutineScope(NativeSignsCheckerCheckClosure2(context)) }

    /**
     * Java exposes no interface type, so every entry gets type 0 and can never match TUN_TYPE.
     * Scope suffixes are cut, so "fe80::1%wlan0" becomes "fe80::1". A null enumeration yields an
     * empty list.
     */
    fun collectJvmInterfaces(): List<NativeInterface> =
        NetworkInterface.getNetworkInterfaces()?.toList().orEmpty().map { jvm ->
            NativeInterface(jvm.name, jvm.index, 0, jvm.inetAddresses.toList().mapNotNull { it.hostAddress?.substringBefore('%') })
        }

    fun evaluateInterfaces(context: Context, interfaces: List<NativeInterface>): Evaluation {
        if (interfaces.isEmpty()) return Evaluation(listOf(info(context.getString(R.string.checker_native_interfaces_empty), NativeSignalId.INTERFACE_ENUMERATION)))
        val findings = mutableListOf(
            info(context.getString(R.string.checker_native_interfaces_summary, interfaces.size, interfaces.joinToString { it.name }), NativeSignalId.INTERFACE_ENUMERATION),
        )
        // Flagged as detected, with the TUNTAP_TYPE signal.
        interfaces.filter { it.type == TUN_TYPE }.forEach {
            findings += detected(context.getString(R.string.checker_native_tuntap_type, it.name), NativeSignalId.TUNTAP_TYPE)
        }
        // The type check is excluded here, so an interface caught by both its type and its name is
        // reported only once.
        interfaces.filter { it.type != TUN_TYPE && isVpnName(it.name) }.forEach {
            findings += detected(context.getString(R.string.checker_native_vpn_interface, it.name), NativeSignalId.INTERFACE_ENUMERATION)
        }
        // An IPsec-named interface with a VPN prefix would still be reported twice, once above and
        // once here.
        val ipsec = interfaces.filter { isIpsecName(it.name) }
        ipsec.forEach { findings += review(context.getString(R.string.checker_native_ipsec_interface, it.name), NativeSignalId.IPSEC_INTERFACE) }
        return evaluation(findings, EvidenceSource.NATIVE_INTERFACES)
    }

    /** An interface the kernel lists and the Java layer does not is one a hook hides. */
    fun evaluateJvmNativeMismatch(context: Context, native: List<NativeInterface>, jvm: List<NativeInterface>): Evaluation {
        // With either side empty, every interface on the other side would look missing, so nothing
        // is compared.
        if (native.isEmpty() || jvm.isEmpty()) return Evaluation()
        // Both sides are keyed by canonical name, so naming differences the normalizer folds
        // together do not count. With two interfaces sharing a canonical name, associateBy keeps
        // the last one.
        val jvmByName = jvm.associateBy { NetworkInterfaceNameNormalizer.canonicalName(it.name) }
        val nativeByName = native.associateBy { NetworkInterfaceNameNormalizer.canonicalName(it.name) }
        val findings = mutableListOf<Finding>()
        // Java lists only interfaces that hold an address, so only those are compared.
        (nativeByName.filterValues { it.addresses.isNotEmpty() }.keys - jvmByName.keys).filterNotNull().forEach {
            // Null canonical names are dropped by filterNotNull before they can be reported.
            findings += review(context.getString(R.string.checker_native_mismatch_missing_in_jvm, it), NativeSignalId.JVM_NATIVE_MISMATCH)
        }
        (jvmByName.keys - nativeByName.keys).filterNotNull().forEach {
            // This direction takes every Java interface, with or without an address.
            findings += review(context.getString(R.string.checker_native_mismatch_missing_in_native, it), NativeSignalId.JVM_NATIVE_MISMATCH)
        }
        nativeByName.forEach { (name, iface) ->
            val other = jvmByName[name] ?: return@forEach
            // Only interfaces present on both sides are compared by index; e.g. wlan0 at index 30
            // natively and 31 in Java asks for review.
            if (other.index != iface.index) {
                findings += review(context.getString(R.string.checker_native_mismatch_index, name, iface.index, other.index), NativeSignalId.JVM_NATIVE_MISMATCH)
            }
        }
        return evaluation(findings, EvidenceSource.NATIVE_INTERFACES)
    }

    /** A default route through a tunnel interface sends all traffic into it. */
    fun evaluateRoutes(context: Context, routes: List<NativeRouteEntry>): Evaluation {
        if (routes.isEmpty()) return Evaluation(listOf(info(context.getString(R.string.checker_native_routes_empty), NativeSignalId.ROUTE_TABLE)))
        // The group key is split as "name|family" below, so each interface and family pair yields
        // one finding however many default routes share it.
        val defaults = routes.filter(NativeSignsCheckerEvaluateRoutesDefaultRoutesClosure)
            .groupBy(NativeSignsCheckerEvaluateRoutesDefaultRoutesClosure2)
        if (defaults.isEmpty()) return Evaluation(listOf(info(context.getString(R.string.checker_native_routes_no_default), NativeSignalId.ROUTE_TABLE)))
        val findings = defaults.keys.map { key ->
            val (name, family) = key.split('|')
            val text = context.getString(R.string.checker_native_route_default, name, "IPv$family")
            // "tun0|4" gives the text "IPv4" for tun0 and is detected; "wlan0|6" is only
            // informational.
            if (isVpnName(name)) detected(text, NativeSignalId.ROUTE_TABLE) else info(text, NativeSignalId.ROUTE_TABLE)
        }
        return evaluation(findings, EvidenceSource.NATIVE_ROUTES)
    }

    /** A route to one host outside a tunnel that takes the default route is how a VPN reaches its server. */
    fun evaluateHostRoutes(context: Context, routes: List<NativeRouteEntry>): Evaluation {
        // Both conditions must hold: a default route through a VPN-named interface and at least
        // one host route outside it.
        val tunnelDefault = routes.any { it.isDefault && isVpnName(it.interfaceName) }
        // Family 10 needs the 128-bit prefix length, any other family the 32-bit one; a default
        // route has prefix 0 and never counts.
        val hostRoutes = routes.filter { !isVpnName(it.interfaceName) && it.prefixLength == if (it.family == 10) 128 else 32 }
        if (!tunnelDefault || hostRoutes.isEmpty()) return Evaluation()
        return evaluation(
            hostRoutes.map { review(context.getString(R.string.checker_native_host_route_review, it.destinationHex, it.interfaceName), NativeSignalId.HOST_ROUTE) },
            EvidenceSource.NATIVE_ROUTES,
        )
    }

    fun evaluateHookMarkers(context: Context): Evaluation {
        // Each summary row is tab-separated. split always returns at least one element, so it[0]
        // cannot fail, and a hook row without a detail reports "".
        val rows = NativeSignsBridge.readSelfMapsSummary().map { it.split('\t') }
        val hooks = rows.filter { it[0] == "hook" }.map { it.getOrElse(1) { "" } }
        val findings = hooks.map { review(context.getString(R.string.checker_native_hook_marker, it), NativeSignalId.HOOK_MARKERS) }.toMutableList()
        // Only the first rwx row is read; a count that is missing, not a number or zero adds
        // nothing.
        rows.firstOrNull { it[0] == "rwx" }?.getOrNull(1)?.toIntOrNull()?.takeIf { it > 0 }?.let {
            // A JIT maps writable code too, so the count is shown but raises nothing.
            findings += info(context.getString(R.string.checker_native_rwx_regions, it), NativeSignalId.RWX_MEMORY_REGIONS)
        }
        // The clean message depends only on hooks, so it still appears alongside a writable-code
        // count.
        if (hooks.isEmpty()) findings += info(context.getString(R.string.checker_native_hooks_clean), NativeSignalId.HOOK_MARKERS)
        return evaluation(findings, EvidenceSource.NATIVE_HOOKS)
    }

    /** A libc function that resolves into another library has been interposed. */
    fun evaluateLibraryIntegrity(context: Context): Evaluation {
        val symbols = NativeInterfaceProbe.collectSymbols()
        // No symbols gives an empty Evaluation, not a clean message.
        if (symbols.isEmpty()) return Evaluation()
        val findings = symbols.mapNotNull { symbol ->
            when {
                symbol.missing -> review(context.getString(R.string.checker_native_symbol_missing, symbol.symbol), NativeSignalId.LIBRARY_INTEGRITY)
                // The basename of the library path is tested, so a library under any directory
                // passes if its name starts with "libc". A null library matches neither branch and
                // is skipped.
                symbol.library?.substringAfterLast('/')?.startsWith("libc") == false ->
                    review(context.getString(R.string.checker_native_symbol_foreign_library, symbol.symbol, symbol.library), NativeSignalId.LIBRARY_INTEGRITY)
                else -> null
            }
        }.ifEmpty { listOf(info(context.getString(R.string.checker_native_symbols_clean), NativeSignalId.LIBRARY_INTEGRITY)) }
        return evaluation(findings, EvidenceSource.NATIVE_HOOKS)
    }

    fun evaluateRootIndicators(context: Context): Evaluation {
        // A probe that throws is read as no rows, which ends in the clean message below.
        val rows = runCatching { NativeInterfaceProbe.collectRootFindings() }.getOrDefault(emptyList())
        // Any detail other than "absent" for selinux is reported as permissive. An unknown kind
        // falls back to the generic property text with "$kind $detail" trimmed.
        val findings = rows.map { (kind, detail) ->
            val text = when (kind) {
                "su_binary" -> context.getString(R.string.checker_native_root_su_binary, detail)
                "root_mgmt" -> context.getString(R.string.checker_native_root_mgmt_artifact, detail)
                "system_rw" -> context.getString(R.string.checker_native_root_system_rw, detail)
                "suspicious_mount" -> context.getString(R.string.checker_native_root_suspicious_mount, detail)
                "overlay_mount" -> context.getString(R.string.checker_native_root_overlay_mount, detail)
                "selinux" -> context.getString(
                    if (detail == "absent") R.string.checker_native_root_selinux_absent else R.string.checker_native_root_selinux_permissive,
                )
                "root_uid" -> context.getString(R.string.checker_native_root_uid, detail)
                "magisk_prop" -> context.getString(R.string.checker_native_root_magisk_prop, detail)
                else -> context.getString(R.string.checker_native_root_property, "$kind $detail".trim())
            }
            // Every root row asks for review, and its signal id comes from the catalog by kind.
            review(text, NativeSignalCatalog.fromRootKind(kind))
        }.ifEmpty { listOf(info(context.getString(R.string.checker_native_root_clean), NativeSignalId.ROOT_INDICATORS)) }
        return evaluation(findings, EvidenceSource.NATIVE_ROOT_DETECTION)
    }

    /** Build fields that emulator images carry; Robolectric's and a phone's carry none of them. */
    fun collectBuildEmulatorFacts(): List<String> = listOfNotNull(
        Build.FINGERPRINT?.takeIf { it.startsWith("generic") || "emulator" in it },
        Build.HARDWARE?.takeIf { it == "goldfish" || it == "ranchu" },
        Build.MODEL?.takeIf { "Emulator" in it || it.startsWith("sdk_gphone") },
    )

    /**
     * All emulator markers ask for review. With both lists empty, the result has no findings and
     * no clean message.
     */
    fun evaluateEmulator(context: Context, nativeFindings: List<Pair<String, String>>, buildFacts: List<String>): Evaluation {
        val findings = nativeFindings.map { (kind, detail) ->
            review(context.getString(R.string.checker_native_emulator_marker, detail), NativeSignalCatalog.fromEmulatorKind(kind))
        } + buildFacts.map { review(context.getString(R.string.checker_native_emulator_build, it), NativeSignalId.EMULATOR_BUILD) }
        return evaluation(findings, EvidenceSource.NATIVE_ROOT_DETECTION)
    }

    /** "/data/user/10/pkg" gives 10; a path outside /data/user gives null. */
    fun extractUserId(path: String?): Int? = path?.let { USER_PATH.find(it)?.groupValues?.get(1)?.toIntOrNull() }

    /**
     * A missing service or any exception reads as not being the profile owner.
     */
    fun collectIsProfileOwner(context: Context): Boolean =
        runCatching { context.getSystemService(DevicePolicyManager::class.java)?.isProfileOwnerApp(context.packageName) == true }
            .getOrDefault(false)

    /** A clone, a secondary user or a work profile runs apart from the VPN of the main user. */
    fun evaluateIsolation(context: Context, userId: Int?, profileOwner: Boolean): Evaluation {
        // Up to two findings: the work-profile one, and one from the user id. E.g. user 10 is a
        // secondary user, 999 a clone, and 0 or null adds nothing.
        val findings = listOfNotNull(
            review(context.getString(R.string.checker_native_isolation_work_profile), NativeSignalId.ISOLATION_WORK_PROFILE).takeIf { profileOwner },
            when {
                userId == null || userId == 0 -> null
                userId in CLONE_USER_IDS -> review(context.getString(R.string.checker_native_isolation_clone, userId), NativeSignalId.ISOLATION_CLONE)
                else -> review(context.getString(R.string.checker_native_isolation_secondary_user, userId), NativeSignalId.ISOLATION_SECONDARY_USER)
            },
        )
        // A null source keeps evidence empty, so isolation findings set the flags only.
        return evaluation(findings, null)
    }

    fun evaluateVpnSignals(
        context: Context,
        property: List<NativeVpnPropertyFinding>,
        leak: List<NativeVpnLeakFinding>,
        advanced: List<NativeVpnAdvancedFinding>,
        syscall: List<NativeVpnSyscallFinding>,
    ): Evaluation {
        // A property signal reads "prop=value", or just the part that is present; an absent detail
        // in the other lists becomes "". Advanced kinds go through the deep catalog mapping, the
        // others through the legacy one.
        val signals = property.map { NativeSignalCatalog.fromLegacyVpnKind(it.kind) to listOfNotNull(it.prop, it.value).joinToString("=") } +
            leak.map { NativeSignalCatalog.fromLegacyVpnKind(it.kind) to it.detail.orEmpty() } +
            advanced.map { NativeSignalCatalog.fromDeepVpnKind(it.kind) to it.detail.orEmpty() } +
            syscall.map { NativeSignalCatalog.fromLegacyVpnKind(it.kind) to it.detail.orEmpty() }
        return evaluation(
            signals.map { (id, detail) -> detected(context.getString(R.string.checker_native_vpn_signal, NativeSignalCatalog.title(context, id), detail), id) },
            EvidenceSource.VPN_INTERFACE,
        )
    }

    internal fun isVpnName(name: String): Boolean = VPN_PREFIXES.any { name.startsWith(it) }

    internal fun isIpsecName(name: String): Boolean = IPSEC_PREFIXES.any { name.startsWith(it) }

    /** Detected and review findings become evidence of [source]; the flags follow the findings. */
    internal fun evaluation(findings: List<Finding>, source: EvidenceSource?): Evaluation = Evaluation(
        findings = findings,
        evidence = if (source == null) emptyList() else findings.filter { it.detected || it.needsReview }.map {
            // Detected findings become MEDIUM evidence and review-only findings LOW; informational
            // findings are left out.
            EvidenceItem(source, it.detected, if (it.detected) EvidenceConfidence.MEDIUM else EvidenceConfidence.LOW, it.description)
        },
        detected = findings.any { it.detected },
        needsReview = findings.any { it.needsReview },
    )

    internal fun info(text: String, id: NativeSignalId) = Finding(text, isInformational = true, signalId = id)
    /**
     * Only review is private; info and detected are internal.
     */
    private fun review(text: String, id: NativeSignalId) = Finding(text, needsReview = true, signalId = id)
    internal fun detected(text: String, id: NativeSignalId) = Finding(text, detected = true, signalId = id)

    /**
     * Matches /data/user/ and /data/user_de/ anywhere in the path and needs the slash after the
     * number, so "/data/user/10" with no trailing slash gives null.
     */
    private val USER_PATH = Regex("""/data/user(?:_de)?/(\d+)/""")
    /**
     * Holds six ids, 95 through 99 plus 999; any other non-zero id counts as a secondary user.
     */
    private val CLONE_USER_IDS = (95..99) + 999
}
