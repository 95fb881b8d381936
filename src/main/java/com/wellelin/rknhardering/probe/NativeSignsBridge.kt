/*
 * Gives the rest of the app one Kotlin entry point per native probe of the rknhardering library.
 * Each facade first calls initIfNeeded, which tries System.loadLibrary once per process and
 * records whether it worked or why not. It then passes its closure's answer to trace, which logs
 * it under the facade's name and returns it. The override fields are process-wide state shared by
 * every caller of this object, because they belong to a singleton. Facades that take a
 * ScanCancellationSignal hand it to their closure along with the other arguments.
 */
package com.wellelin.rknhardering.probe

import android.util.Log
import com.wellelin.rknhardering.ScanCancellationSignal

/**
 * The JVM side of the app's own native library (src/main/c): one test override, one native and
 * one facade per function. A facade loads the library on first use and runs its closure, which
 * takes the override, else the native, else an empty answer, so a device without the library
 * or a native that throws never fails a check.
 */
object NativeSignsBridge {
    /**
     * System.loadLibrary maps this name to the platform's file name, so on Android it loads
     * librknhardering.so from the app's native library directory.
     */
    private const val LIBRARY = "rknhardering"
    private const val TAG = "NativeSignsBridge"

    /**
     * Set to true before the load is tried and never cleared, so a failed load is not retried in
     * this process. Every later initIfNeeded call returns at once.
     */
    private var loadAttempted = false
    /**
     * Written only when loading throws UnsatisfiedLinkError. It stays null after a successful load
     * and before any attempt.
     */
    private var loadError: String? = null

    /** Read by the closures as a property; [isLibraryLoaded] is the same value for other callers. */
    @get:JvmName("isLibraryLoadedFlag")
    @Volatile
    var isLibraryLoaded: Boolean = false
        private set

    /**
     * Synchronized on the object. When two threads make the first call together, one runs the load
     * and the other waits, then returns at the loadAttempted check.
     */
    @Synchronized
    fun initIfNeeded() {
        if (loadAttempted) return
        loadAttempted = true
        try {
            // If this throws, isLibraryLoaded stays false. Facades still run their closures, which
            // per the class comment then fall back to the override or an empty answer.
            System.loadLibrary(LIBRARY)
            isLibraryLoaded = true
        } catch (error: UnsatisfiedLinkError) {
            // An UnsatisfiedLinkError may carry no message. In that case toString keeps at least
            // the error's class name.
            loadError = error.message ?: error.toString()
        }
    }

    /**
     * Without the JvmName on the property, its getter and this function would both compile to
     * isLibraryLoaded() and clash on the JVM.
     */
    fun isLibraryLoaded(): Boolean = isLibraryLoaded

    /** Logs each facade's answer, so a device's rows can be read back when a check surprises. */
    private fun <T> trace(name: String, format: (T) -> String, result: T): T {
        // format is used only to build the log line. The result goes back to the caller as it
        // came, so logging never changes what a check sees.
        Log.d(TAG, "$name: ${format(result)}")
        return result
    }

    /** Why the library did not load; null when it loaded or was not tried. */
    fun lastLoadErrorMessage(): String? = loadError

    /**
     * Each override is null by default. Because they live on a singleton, a value set in one test
     * stays in force for every later call in the process until it is set back to null. Most mirror
     * the native below them, but several drop the cancellation signal, for example
     * betaInetDiagByCookieOverride and betaRoutingSnapshotOverride.
     */
    var getIfAddrsOverride: (() -> Array<String>)? = null
    var interfaceDumpOverride: (() -> Array<String>)? = null
    var netlinkRouteDumpOverride: ((Int) -> Array<String>)? = null
    /**
     * Three array overrides may return null: this one, readSelfMapsSummaryOverride and
     * probeFeatureFlagsOverride. Their facades still return a non-null array.
     */
    var netlinkSockDiagOverride: ((Int, Int) -> Array<String>?)? = null
    /**
     * Like nativeReadProcFile, this may return null. The readProcFile facade still returns a
     * non-null String.
     */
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
    /**
     * The only native with a nullable result. maxBytes is passed through unchanged; this file sets
     * no limit on it.
     */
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

    /**
     * Every facade calls initIfNeeded first, so no caller has to load the library beforehand.
     * After the first call this costs one synchronized flag check.
     */
    fun getIfAddrs(): Array<String> {
        initIfNeeded()
        // NativeSignsBridgeTraceArrayClosure is the format that all the array facades share for
        // their log line.
        return trace("getIfAddrs", NativeSignsBridgeTraceArrayClosure, NativeSignsBridgeGetIfAddrsClosure())
    }

    fun interfaceDump(): Array<String> {
        initIfNeeded()
        return trace("interfaceDump", NativeSignsBridgeTraceArrayClosure, NativeSignsBridgeInterfaceDumpClosure())
    }

    fun netlinkRouteDump(family: Int): Array<String> {
        initIfNeeded()
        return trace("netlinkRouteDump", NativeSignsBridgeTraceArrayClosure, NativeSignsBridgeNetlinkRouteDumpClosure(family)())
    }

    fun netlinkSockDiag(family: Int, protocol: Int): Array<String> {
        initIfNeeded()
        return trace("netlinkSockDiag", NativeSignsBridgeTraceArrayClosure, NativeSignsBridgeNetlinkSockDiagClosure(family, protocol)())
    }

    /**
     * The one facade not passed through trace, so file contents never reach the log. Its possibly
     * null answer goes through NativeSignsBridgeReadProcFileClosure2 to become the non-null String
     * returned here.
     */
    fun readProcFile(path: String, maxBytes: Int): String {
        initIfNeeded()
        return NativeSignsBridgeReadProcFileClosure2(NativeSignsBridgeReadProcFileClosure(path, maxBytes)())
    }

    fun ifNameToIndex(name: String): Int {
        initIfNeeded()
        // The answer is an Int rather than an array, so NativeSignsBridgeIfNameToIndexClosure2
        // serves as the log format instead of the shared array format.
        return trace("ifNameToIndex", NativeSignsBridgeIfNameToIndexClosure2, NativeSignsBridgeIfNameToIndexClosure(name)())
    }

    fun readSelfMapsSummary(): Array<String> {
        initIfNeeded()
        return trace("readSelfMapsSummary", NativeSignsBridgeTraceArrayClosure, NativeSignsBridgeReadSelfMapsSummaryClosure())
    }

    fun probeFeatureFlags(): Array<String> {
        initIfNeeded()
        return trace("probeFeatureFlags", NativeSignsBridgeTraceArrayClosure, NativeSignsBridgeProbeFeatureFlagsClosure())
    }

    fun libraryIntegrity(): Array<String> {
        initIfNeeded()
        return trace("libraryIntegrity", NativeSignsBridgeTraceArrayClosure, NativeSignsBridgeLibraryIntegrityClosure())
    }

    fun detectRoot(): Array<String> {
        initIfNeeded()
        return trace("detectRoot", NativeSignsBridgeTraceArrayClosure, NativeSignsBridgeDetectRootClosure())
    }

    fun detectEmulator(): Array<String> {
        initIfNeeded()
        return trace("detectEmulator", NativeSignsBridgeTraceArrayClosure, NativeSignsBridgeDetectEmulatorClosure())
    }

    fun detectVpnProperties(): Array<String> {
        initIfNeeded()
        return trace("detectVpnProperties", NativeSignsBridgeTraceArrayClosure, NativeSignsBridgeDetectVpnPropertiesClosure())
    }

    fun detectVpnLeaks(): Array<String> {
        initIfNeeded()
        return trace("detectVpnLeaks", NativeSignsBridgeTraceArrayClosure, NativeSignsBridgeDetectVpnLeaksClosure())
    }

    fun detectVpnAdvanced(): Array<String> {
        initIfNeeded()
        return trace("detectVpnAdvanced", NativeSignsBridgeTraceArrayClosure, NativeSignsBridgeDetectVpnAdvancedClosure())
    }

    fun detectVpnSyscalls(): Array<String> {
        initIfNeeded()
        return trace("detectVpnSyscalls", NativeSignsBridgeTraceArrayClosure, NativeSignsBridgeDetectVpnSyscallsClosure())
    }

    /**
     * The signal is passed on as it is. Here the override type takes it too, so a test override
     * receives the same signal as the native would.
     */
    fun detectVpnDetector(cancellationSignal: ScanCancellationSignal): Array<String> {
        initIfNeeded()
        return trace("detectVpnDetector", NativeSignsBridgeTraceArrayClosure, NativeSignsBridgeDetectVpnDetectorClosure(cancellationSignal)())
    }

    fun betaSocketIdentity(fd: Int): Array<String> {
        initIfNeeded()
        return trace("betaSocketIdentity", NativeSignsBridgeTraceArrayClosure, NativeSignsBridgeBetaSocketIdentityClosure(fd)())
    }

    fun betaNetdIdentity(fd: Int): Array<String> {
        initIfNeeded()
        return trace("betaNetdIdentity", NativeSignsBridgeTraceArrayClosure, NativeSignsBridgeBetaNetdIdentityClosure(fd)())
    }

    fun betaPktInfoProbe(fd: Int): Array<String> {
        initIfNeeded()
        return trace("betaPktInfoProbe", NativeSignsBridgeTraceArrayClosure, NativeSignsBridgeBetaPktInfoProbeClosure(fd)())
    }

    fun betaOriginalDestinationProbe(fd: Int): Array<String> {
        initIfNeeded()
        return trace("betaOriginalDestinationProbe", NativeSignsBridgeTraceArrayClosure, NativeSignsBridgeBetaOriginalDestinationProbeClosure(fd)())
    }

    fun betaUnixPeerIdentityProbe(fd: Int): Array<String> {
        initIfNeeded()
        return trace("betaUnixPeerIdentityProbe", NativeSignsBridgeTraceArrayClosure, NativeSignsBridgeBetaUnixPeerIdentityProbeClosure(fd)())
    }

    /**
     * The closure gets both the descriptor and the signal. betaInetDiagByCookieOverride, however,
     * takes only the descriptor.
     */
    fun betaInetDiagByCookie(fd: Int, cancellationSignal: ScanCancellationSignal): Array<String> {
        initIfNeeded()
        return trace("betaInetDiagByCookie", NativeSignsBridgeTraceArrayClosure, NativeSignsBridgeBetaInetDiagByCookieClosure(fd, cancellationSignal)())
    }

    /**
     * The uid and the signal travel with the descriptor. betaRoutingSnapshotOverride takes only
     * the two Ints.
     */
    fun betaRoutingSnapshot(fd: Int, uid: Int, cancellationSignal: ScanCancellationSignal): Array<String> {
        initIfNeeded()
        return trace("betaRoutingSnapshot", NativeSignsBridgeTraceArrayClosure, NativeSignsBridgeBetaRoutingSnapshotClosure(fd, uid, cancellationSignal)())
    }

    fun betaExtendedRouteProbe(fd: Int, uid: Int, cancellationSignal: ScanCancellationSignal): Array<String> {
        initIfNeeded()
        return trace("betaExtendedRouteProbe", NativeSignsBridgeTraceArrayClosure, NativeSignsBridgeBetaExtendedRouteProbeClosure(fd, uid, cancellationSignal)())
    }

    /**
     * timeoutMs goes to the closure, and the native it stands for takes the same value as
     * durationMs.
     */
    fun betaTransitionMonitor(timeoutMs: Int, cancellationSignal: ScanCancellationSignal): Array<String> {
        initIfNeeded()
        return trace("betaTransitionMonitor", NativeSignsBridgeTraceArrayClosure, NativeSignsBridgeBetaTransitionMonitorClosure(timeoutMs, cancellationSignal)())
    }

    fun betaUnixDiagProbe(cancellationSignal: ScanCancellationSignal): Array<String> {
        initIfNeeded()
        return trace("betaUnixDiagProbe", NativeSignsBridgeTraceArrayClosure, NativeSignsBridgeBetaUnixDiagProbeClosure(cancellationSignal)())
    }

    fun betaTunFdProbe(cancellationSignal: ScanCancellationSignal): Array<String> {
        initIfNeeded()
        return trace("betaTunFdProbe", NativeSignsBridgeTraceArrayClosure, NativeSignsBridgeBetaTunFdProbeClosure(cancellationSignal)())
    }

    fun betaOvpnProbe(cancellationSignal: ScanCancellationSignal): Array<String> {
        initIfNeeded()
        return trace("betaOvpnProbe", NativeSignsBridgeTraceArrayClosure, NativeSignsBridgeBetaOvpnProbeClosure(cancellationSignal)())
    }

    fun betaWireGuardProbe(cancellationSignal: ScanCancellationSignal): Array<String> {
        initIfNeeded()
        return trace("betaWireGuardProbe", NativeSignsBridgeTraceArrayClosure, NativeSignsBridgeBetaWireGuardProbeClosure(cancellationSignal)())
    }

    /**
     * imsContext is forwarded together with the signal. betaXfrmProbeOverride takes only the
     * Boolean.
     */
    fun betaXfrmProbe(imsContext: Boolean, cancellationSignal: ScanCancellationSignal): Array<String> {
        initIfNeeded()
        return trace("betaXfrmProbe", NativeSignsBridgeTraceArrayClosure, NativeSignsBridgeBetaXfrmProbeClosure(imsContext, cancellationSignal)())
    }

    /**
     * aggressive is forwarded together with the signal. betaBpfNetfilterProbeOverride takes only
     * the Boolean.
     */
    fun betaBpfNetfilterProbe(aggressive: Boolean, cancellationSignal: ScanCancellationSignal): Array<String> {
        initIfNeeded()
        return trace("betaBpfNetfilterProbe", NativeSignsBridgeTraceArrayClosure, NativeSignsBridgeBetaBpfNetfilterProbeClosure(aggressive, cancellationSignal)())
    }

    fun betaHookTimingProbe(cancellationSignal: ScanCancellationSignal): Array<String> {
        initIfNeeded()
        return trace("betaHookTimingProbe", NativeSignsBridgeTraceArrayClosure, NativeSignsBridgeBetaHookTimingProbeClosure(cancellationSignal)())
    }

    /**
     * Takes no cancellation signal. paths is handed on as the same array object, not copied here.
     */
    fun betaSandboxSnapshot(paths: Array<String>, aggressive: Boolean): Array<String> {
        initIfNeeded()
        return trace("betaSandboxSnapshot", NativeSignsBridgeTraceArrayClosure, NativeSignsBridgeBetaSandboxSnapshotClosure(paths, aggressive)())
    }
}
