/*
 * Builds the native-signals category result for one check run; the CoroutineScope argument is
 * accepted but not used. It first makes sure the native bridge library is loaded, and if it is
 * not, it returns one informational finding carrying the load error. Otherwise it runs
 * NativeInterfaceProbe collectors and NativeSignsChecker evaluations in a fixed sequence. Each
 * step appends its findings and evidence to shared lists and ORs its detected and needsReview
 * flags into two running booleans. The VpnNativeDetectorChecker result is merged last.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.R
import com.wellelin.rknhardering.model.CategoryResult
import com.wellelin.rknhardering.model.Finding
import com.wellelin.rknhardering.model.NativeSignalId
import com.wellelin.rknhardering.probe.NativeInterfaceProbe
import com.wellelin.rknhardering.probe.NativeSignsBridge
import com.wellelin.rknhardering.rethrowIfCancellation
import kotlinx.coroutines.CoroutineScope

internal class NativeSignsCheckerCheckClosure2(
    private val context: Context,
) : suspend (CoroutineScope) -> CategoryResult {
    /**
     * Every merge below uses ||, so once a step raises a flag, no later step can clear it. The
     * order of steps therefore only sets the order of findings and evidence.
     */
    override suspend fun invoke(scope: CoroutineScope): CategoryResult {
        NativeSignsBridge.initIfNeeded()
        // When the library is absent, no probe runs; detected and needsReview stay false, so a
        // missing library is reported as information rather than as a sign. The reason text is
        // used only when the bridge returns a non-null message.
        if (!NativeSignsBridge.isLibraryLoaded()) {
            val loadReason = NativeSignsBridge.lastLoadErrorMessage()
            val description = if (loadReason != null) {
                context.getString(R.string.checker_native_unavailable_with_reason, loadReason)
            } else {
                context.getString(R.string.checker_native_unavailable)
            }
            return CategoryResult(
                name = context.getString(R.string.checker_native_category_name),
                detected = false,
                findings = listOf(
                    Finding(
                        description = description,
                        isInformational = true,
                        signalId = NativeSignalId.NATIVE_LIBRARY,
                    ),
                ),
                needsReview = false,
                evidence = emptyList(),
            )
        }

        // Each probe is wrapped in runCatching with an empty-list fallback, so a failing probe
        // leaves its evaluation with no data instead of aborting the category.
        val nativeInterfaces = runCatching { NativeInterfaceProbe.collectInterfaces() }
            .getOrDefault(emptyList())

        val jvmInterfaces = runCatching { NativeSignsChecker.collectJvmInterfaces() }
            .getOrDefault(emptyList())

        // The interface evaluation seeds the running state; its evidence is copied into a mutable
        // list because later steps append to it.
        val interfaceResult = NativeSignsChecker.evaluateInterfaces(context, nativeInterfaces)
        val findings = mutableListOf<Finding>()
        findings += interfaceResult.findings
        val evidence = interfaceResult.evidence.toMutableList()
        var detected = interfaceResult.detected
        var needsReview = interfaceResult.needsReview

        // If either interface probe failed, the comparison receives an empty list on that side.
        val jvmMismatchResult = NativeSignsChecker.evaluateJvmNativeMismatch(
            context,
            nativeInterfaces,
            jvmInterfaces,
        )
        findings += jvmMismatchResult.findings
        evidence += jvmMismatchResult.evidence
        detected = detected || jvmMismatchResult.detected
        needsReview = needsReview || jvmMismatchResult.needsReview

        val routes = runCatching { NativeInterfaceProbe.collectRoutes() }
            .getOrDefault(emptyList())

        // Route anomalies only raise the detected flag, never the review flag.
        val routeResult = NativeSignsChecker.evaluateRoutes(context, routes)
        findings += routeResult.findings
        evidence += routeResult.evidence
        detected = detected || routeResult.detected

        val hostRouteResult = NativeSignsChecker.evaluateHostRoutes(context, routes)
        findings += hostRouteResult.findings
        evidence += hostRouteResult.evidence
        detected = detected || hostRouteResult.detected
        needsReview = needsReview || hostRouteResult.needsReview

        // The following checks only raise the review flag.
        val hookResult = NativeSignsChecker.evaluateHookMarkers(context)
        findings += hookResult.findings
        evidence += hookResult.evidence
        needsReview = needsReview || hookResult.needsReview

        val libraryIntegrityResult = NativeSignsChecker.evaluateLibraryIntegrity(context)
        findings += libraryIntegrityResult.findings
        evidence += libraryIntegrityResult.evidence
        needsReview = needsReview || libraryIntegrityResult.needsReview

        val rootResult = NativeSignsChecker.evaluateRootIndicators(context)
        findings += rootResult.findings
        evidence += rootResult.evidence
        needsReview = needsReview || rootResult.needsReview

        val nativeEmulatorFindings = runCatching {
            NativeInterfaceProbe.collectEmulatorFindings()
        }.getOrDefault(emptyList())
        // Unlike the probes, collectBuildEmulatorFacts is not wrapped, so an exception thrown
        // there propagates out of invoke.
        val emuBuildFacts = NativeSignsChecker.collectBuildEmulatorFacts()
        val emulatorResult = NativeSignsChecker.evaluateEmulator(
            context,
            nativeEmulatorFindings,
            emuBuildFacts,
        )
        findings += emulatorResult.findings
        evidence += emulatorResult.evidence
        needsReview = needsReview || emulatorResult.needsReview

        // The safe call passes null to extractUserId when dataDir is null.
        val currentUserId = NativeSignsChecker.extractUserId(context.dataDir?.absolutePath)
        val profileOwner = NativeSignsChecker.collectIsProfileOwner(context)
        val isolationResult = NativeSignsChecker.evaluateIsolation(context, currentUserId, profileOwner)
        findings += isolationResult.findings
        evidence += isolationResult.evidence
        needsReview = needsReview || isolationResult.needsReview

        // VPN-specific native signals.
        val vpnPropertyFindings = runCatching {
            // Each of the four VPN probes is guarded on its own, so one failure empties only its
            // own list before all four reach evaluateVpnSignals.
            NativeInterfaceProbe.collectVpnPropertyFindings()
        }.getOrDefault(emptyList())
        val vpnLeakFindings = runCatching {
            NativeInterfaceProbe.collectVpnLeakFindings()
        }.getOrDefault(emptyList())
        val vpnAdvancedFindings = runCatching {
            NativeInterfaceProbe.collectVpnAdvancedFindings()
        }.getOrDefault(emptyList())
        val vpnSyscallFindings = runCatching {
            NativeInterfaceProbe.collectVpnSyscallFindings()
        }.getOrDefault(emptyList())
        val vpnSignalsResult = NativeSignsChecker.evaluateVpnSignals(
            context,
            vpnPropertyFindings,
            vpnLeakFindings,
            vpnAdvancedFindings,
            vpnSyscallFindings,
        )
        findings += vpnSignalsResult.findings
        evidence += vpnSignalsResult.evidence
        detected = detected || vpnSignalsResult.detected
        needsReview = needsReview || vpnSignalsResult.needsReview

        // rethrowIfCancellation lets coroutine cancellation propagate, while any other Throwable
        // turns the result into null; a null result leaves findings, evidence and flags unchanged.
        val vpnNativeResult = try {
            VpnNativeDetectorChecker.check(context)
        } catch (e: Throwable) {
            rethrowIfCancellation(e)
            null
        }
        if (vpnNativeResult != null) {
            findings += vpnNativeResult.findings
            evidence += vpnNativeResult.evidence
            detected = detected || vpnNativeResult.detected
            needsReview = needsReview || vpnNativeResult.needsReview
        }

        // An empty list here means no step reported anything, so one informational placeholder is
        // added. detected and needsReview are not changed.
        if (findings.isEmpty()) {
            findings.add(
                Finding(
                    description = context.getString(R.string.checker_native_no_anomalies),
                    isInformational = true,
                    signalId = NativeSignalId.GENERAL_DIAGNOSTICS,
                ),
            )
        }

        // The name comes from the same resource as the unavailable-library result, so both paths
        // report under one category.
        return CategoryResult(
            name = context.getString(R.string.checker_native_category_name),
            detected = detected,
            findings = findings,
            needsReview = needsReview,
            evidence = evidence,
        )
    }
}
