package com.wellelin.rknhardering.probe

import com.wellelin.rknhardering.ScanCancellationSignal

/**
 * The JVM side of the app's own native library (src/main/c): one test override, one native and
 * one facade per function. A facade loads the library on first use and runs its closure, which
 * takes the override, else the native, else an empty answer, so a device without the library
 * or a native that throws never fails a check.
 */
object NativeSignsBridge {
    private const val LIBRARY = "rknhardering"

    private var loadAttempted = false
    private var loadError: String? = null

    /** Read by the closures as a property; [isLibraryLoaded] is the same value for other callers. */
    @get:JvmName("isLibraryLoadedFlag")
    @Volatile
    var isLibraryLoaded: Boolean = false
        private set

    @Synchronized
    fun initIfNeeded() {
        if (loadAttempted) return
        loadAttempted = true
        try {
            System.loadLibrary(LIBRARY)
            isLibraryLoaded = true
        } catch (error: UnsatisfiedLinkError) {
            loadError = error.message ?: error.toString()
        }
    }

    fun isLibraryLoaded(): Boolean = isLibraryLoaded

    /** Why the library did not load; null when it loaded or was not tried. */
    fun lastLoadErrorMessage(): String? = loadError

    var getIfAddrsOverride: (() -> Array<String>)? = null
    var interfaceDumpOverride: (() -> Array<String>)? = null
    var netlinkRouteDumpOverride: ((Int) -> Array<String>)? = null
    var netlinkSockDiagOverride: ((Int, Int) -> Array<String>?)? = null
    var readProcFileOverride: ((String, Int) -> String?)? = null
    var ifNameToIndexOverride: ((String) -> Int)? = null
    var readSelfMapsSummaryOverride: (() -> Array<String>?)? = null
    var probeFeatureFlagsOverride: (() -> Array<String>?)? = null
    var libraryIntegrityOverride: (() -> Array<String>)? = null
    var detectRootOverride: (() -> Array<String>)? = null
    var detectEmulatorOverride: (() -> Array<String>)? = null
    var detectVpnPropertiesOverride: (() -> Array<String>)? = null
    var detectVpnLeaksOverride: (() -> Array<String>)? = null
    var detectVpnAdvancedOverride: (() -> Array<String>)? = null
    var detectVpnSyscallsOverride: (() -> Array<String>)? = null
    var detectVpnDetectorOverride: ((ScanCancellationSignal) -> Array<String>)? = null
    var betaSocketIdentityOverride: ((Int) -> Array<String>)? = null
    var betaNetdIdentityOverride: ((Int) -> Array<String>)? = null
    var betaPktInfoProbeOverride: ((Int) -> Array<String>)? = null
    var betaOriginalDestinationProbeOverride: ((Int) -> Array<String>)? = null
    var betaUnixPeerIdentityProbeOverride: ((Int) -> Array<String>)? = null
    var betaInetDiagByCookieOverride: ((Int) -> Array<String>)? = null
    var betaRoutingSnapshotOverride: ((Int, Int) -> Array<String>)? = null
    var betaExtendedRouteProbeOverride: ((Int, Int) -> Array<String>)? = null
    var betaTransitionMonitorOverride: ((Int) -> Array<String>)? = null
    var betaUnixDiagProbeOverride: (() -> Array<String>)? = null
    var betaTunFdProbeOverride: (() -> Array<String>)? = null
    var betaOvpnProbeOverride: (() -> Array<String>)? = null
    var betaWireGuardProbeOverride: (() -> Array<String>)? = null
    var betaXfrmProbeOverride: ((Boolean) -> Array<String>)? = null
    var betaBpfNetfilterProbeOverride: ((Boolean) -> Array<String>)? = null
    var betaHookTimingProbeOverride: ((ScanCancellationSignal) -> Array<String>)? = null
    var betaSandboxSnapshotOverride: ((Array<String>, Boolean) -> Array<String>)? = null

    @JvmStatic
    external fun nativeGetIfAddrs(): Array<String>
    @JvmStatic
    external fun nativeInterfaceDump(): Array<String>
    @JvmStatic
    external fun nativeNetlinkRouteDump(family: Int): Array<String>
    @JvmStatic
    external fun nativeNetlinkSockDiag(family: Int, protocol: Int): Array<String>
    @JvmStatic
    external fun nativeReadProcFile(path: String, maxBytes: Int): String?
    @JvmStatic
    external fun nativeIfNameToIndex(name: String): Int
    @JvmStatic
    external fun nativeReadSelfMapsSummary(): Array<String>
    @JvmStatic
    external fun nativeProbeFeatureFlags(): Array<String>
    @JvmStatic
    external fun nativeLibraryIntegrity(): Array<String>
    @JvmStatic
    external fun nativeDetectRoot(): Array<String>
    @JvmStatic
    external fun nativeDetectEmulator(): Array<String>
    @JvmStatic
    external fun nativeDetectVpnProperties(): Array<String>
    @JvmStatic
    external fun nativeDetectVpnLeaks(): Array<String>
    @JvmStatic
    external fun nativeDetectVpnAdvanced(): Array<String>
    @JvmStatic
    external fun nativeDetectVpnSyscalls(): Array<String>
    @JvmStatic
    external fun nativeDetectVpnDetector(cancellationSignal: ScanCancellationSignal): Array<String>
    @JvmStatic
    external fun nativeBetaSocketIdentity(fd: Int): Array<String>
    @JvmStatic
    external fun nativeBetaNetdIdentity(fd: Int): Array<String>
    @JvmStatic
    external fun nativeBetaPktInfoProbe(fd: Int): Array<String>
    @JvmStatic
    external fun nativeBetaOriginalDestinationProbe(fd: Int): Array<String>
    @JvmStatic
    external fun nativeBetaUnixPeerIdentityProbe(fd: Int): Array<String>
    @JvmStatic
    external fun nativeBetaInetDiagByCookie(fd: Int, cancellationSignal: ScanCancellationSignal): Array<String>
    @JvmStatic
    external fun nativeBetaRoutingSnapshot(fd: Int, uid: Int, cancellationSignal: ScanCancellationSignal): Array<String>
    @JvmStatic
    external fun nativeBetaExtendedRouteProbe(fd: Int, uid: Int, cancellationSignal: ScanCancellationSignal): Array<String>
    @JvmStatic
    external fun nativeBetaTransitionMonitor(durationMs: Int, cancellationSignal: ScanCancellationSignal): Array<String>
    @JvmStatic
    external fun nativeBetaUnixDiagProbe(cancellationSignal: ScanCancellationSignal): Array<String>
    @JvmStatic
    external fun nativeBetaTunFdProbe(cancellationSignal: ScanCancellationSignal): Array<String>
    @JvmStatic
    external fun nativeBetaOvpnProbe(cancellationSignal: ScanCancellationSignal): Array<String>
    @JvmStatic
    external fun nativeBetaWireGuardProbe(cancellationSignal: ScanCancellationSignal): Array<String>
    @JvmStatic
    external fun nativeBetaXfrmProbe(imsContext: Boolean, cancellationSignal: ScanCancellationSignal): Array<String>
    @JvmStatic
    external fun nativeBetaBpfNetfilterProbe(aggressive: Boolean, cancellationSignal: ScanCancellationSignal): Array<String>
    @JvmStatic
    external fun nativeBetaHookTimingProbe(cancellationSignal: ScanCancellationSignal): Array<String>
    @JvmStatic
    external fun nativeBetaSandboxSnapshot(paths: Array<String>, aggressive: Boolean): Array<String>

    fun getIfAddrs(): Array<String> {
        initIfNeeded()
        return NativeSignsBridgeGetIfAddrsClosure()
    }

    fun interfaceDump(): Array<String> {
        initIfNeeded()
        return NativeSignsBridgeInterfaceDumpClosure()
    }

    fun netlinkRouteDump(family: Int): Array<String> {
        initIfNeeded()
        return NativeSignsBridgeNetlinkRouteDumpClosure(family)()
    }

    fun netlinkSockDiag(family: Int, protocol: Int): Array<String> {
        initIfNeeded()
        return NativeSignsBridgeNetlinkSockDiagClosure(family, protocol)()
    }

    fun readProcFile(path: String, maxBytes: Int): String {
        initIfNeeded()
        return NativeSignsBridgeReadProcFileClosure2(NativeSignsBridgeReadProcFileClosure(path, maxBytes)())
    }

    fun ifNameToIndex(name: String): Int {
        initIfNeeded()
        return NativeSignsBridgeIfNameToIndexClosure(name)()
    }

    fun readSelfMapsSummary(): Array<String> {
        initIfNeeded()
        return NativeSignsBridgeReadSelfMapsSummaryClosure()
    }

    fun probeFeatureFlags(): Array<String> {
        initIfNeeded()
        return NativeSignsBridgeProbeFeatureFlagsClosure()
    }

    fun libraryIntegrity(): Array<String> {
        initIfNeeded()
        return NativeSignsBridgeLibraryIntegrityClosure()
    }

    fun detectRoot(): Array<String> {
        initIfNeeded()
        return NativeSignsBridgeDetectRootClosure()
    }

    fun detectEmulator(): Array<String> {
        initIfNeeded()
        return NativeSignsBridgeDetectEmulatorClosure()
    }

    fun detectVpnProperties(): Array<String> {
        initIfNeeded()
        return NativeSignsBridgeDetectVpnPropertiesClosure()
    }

    fun detectVpnLeaks(): Array<String> {
        initIfNeeded()
        return NativeSignsBridgeDetectVpnLeaksClosure()
    }

    fun detectVpnAdvanced(): Array<String> {
        initIfNeeded()
        return NativeSignsBridgeDetectVpnAdvancedClosure()
    }

    fun detectVpnSyscalls(): Array<String> {
        initIfNeeded()
        return NativeSignsBridgeDetectVpnSyscallsClosure()
    }

    fun detectVpnDetector(cancellationSignal: ScanCancellationSignal): Array<String> {
        initIfNeeded()
        return NativeSignsBridgeDetectVpnDetectorClosure(cancellationSignal)()
    }

    fun betaSocketIdentity(fd: Int): Array<String> {
        initIfNeeded()
        return NativeSignsBridgeBetaSocketIdentityClosure(fd)()
    }

    fun betaNetdIdentity(fd: Int): Array<String> {
        initIfNeeded()
        return NativeSignsBridgeBetaNetdIdentityClosure(fd)()
    }

    fun betaPktInfoProbe(fd: Int): Array<String> {
        initIfNeeded()
        return NativeSignsBridgeBetaPktInfoProbeClosure(fd)()
    }

    fun betaOriginalDestinationProbe(fd: Int): Array<String> {
        initIfNeeded()
        return NativeSignsBridgeBetaOriginalDestinationProbeClosure(fd)()
    }

    fun betaUnixPeerIdentityProbe(fd: Int): Array<String> {
        initIfNeeded()
        return NativeSignsBridgeBetaUnixPeerIdentityProbeClosure(fd)()
    }

    fun betaInetDiagByCookie(fd: Int, cancellationSignal: ScanCancellationSignal): Array<String> {
        initIfNeeded()
        return NativeSignsBridgeBetaInetDiagByCookieClosure(fd, cancellationSignal)()
    }

    fun betaRoutingSnapshot(fd: Int, uid: Int, cancellationSignal: ScanCancellationSignal): Array<String> {
        initIfNeeded()
        return NativeSignsBridgeBetaRoutingSnapshotClosure(fd, uid, cancellationSignal)()
    }

    fun betaExtendedRouteProbe(fd: Int, uid: Int, cancellationSignal: ScanCancellationSignal): Array<String> {
        initIfNeeded()
        return NativeSignsBridgeBetaExtendedRouteProbeClosure(fd, uid, cancellationSignal)()
    }

    fun betaTransitionMonitor(timeoutMs: Int, cancellationSignal: ScanCancellationSignal): Array<String> {
        initIfNeeded()
        return NativeSignsBridgeBetaTransitionMonitorClosure(timeoutMs, cancellationSignal)()
    }

    fun betaUnixDiagProbe(cancellationSignal: ScanCancellationSignal): Array<String> {
        initIfNeeded()
        return NativeSignsBridgeBetaUnixDiagProbeClosure(cancellationSignal)()
    }

    fun betaTunFdProbe(cancellationSignal: ScanCancellationSignal): Array<String> {
        initIfNeeded()
        return NativeSignsBridgeBetaTunFdProbeClosure(cancellationSignal)()
    }

    fun betaOvpnProbe(cancellationSignal: ScanCancellationSignal): Array<String> {
        initIfNeeded()
        return NativeSignsBridgeBetaOvpnProbeClosure(cancellationSignal)()
    }

    fun betaWireGuardProbe(cancellationSignal: ScanCancellationSignal): Array<String> {
        initIfNeeded()
        return NativeSignsBridgeBetaWireGuardProbeClosure(cancellationSignal)()
    }

    fun betaXfrmProbe(imsContext: Boolean, cancellationSignal: ScanCancellationSignal): Array<String> {
        initIfNeeded()
        return NativeSignsBridgeBetaXfrmProbeClosure(imsContext, cancellationSignal)()
    }

    fun betaBpfNetfilterProbe(aggressive: Boolean, cancellationSignal: ScanCancellationSignal): Array<String> {
        initIfNeeded()
        return NativeSignsBridgeBetaBpfNetfilterProbeClosure(aggressive, cancellationSignal)()
    }

    fun betaHookTimingProbe(cancellationSignal: ScanCancellationSignal): Array<String> {
        initIfNeeded()
        return NativeSignsBridgeBetaHookTimingProbeClosure(cancellationSignal)()
    }

    fun betaSandboxSnapshot(paths: Array<String>, aggressive: Boolean): Array<String> {
        initIfNeeded()
        return NativeSignsBridgeBetaSandboxSnapshotClosure(paths, aggressive)()
    }
}
