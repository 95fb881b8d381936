package com.wellelin.rknhardering.probe.privileged

import com.wellelin.rknhardering.ScanCancellationSignal
import com.wellelin.rknhardering.probe.NativeSignsBridge

object NativePrivilegedProbeEngine : PrivilegedProbeEngine {
    override fun wireGuard(cancellationSignal: ScanCancellationSignal): Array<String> {
        return nativeRows("wireguard_genl") {
            NativeSignsBridge.betaWireGuardProbe(cancellationSignal)
        }
    }

    override fun ovpn(cancellationSignal: ScanCancellationSignal): Array<String> {
        return nativeRows("ovpn_genl") {
            NativeSignsBridge.betaOvpnProbe(cancellationSignal)
        }
    }

    override fun xfrm(imsContext: Boolean, cancellationSignal: ScanCancellationSignal): Array<String> {
        return nativeRows("xfrm") {
            NativeSignsBridge.betaXfrmProbe(imsContext, cancellationSignal)
        }
    }

    /**
     * This probe covers three check ids at once, so the fallback gives one unavailable row per id,
     * in the same order as the list passed to sanitize.
     */
    override fun bpfNetfilter(cancellationSignal: ScanCancellationSignal): Array<String> {
        NativeSignsBridge.initIfNeeded()
        if (!NativeSignsBridge.isLibraryLoaded()) {
            return arrayOf(
                "beta_v1\u001Fcheck=cgroup_bpf\u001Fstatus=unavailable",
                "beta_v1\u001Fcheck=bpf_netd\u001Fstatus=unavailable",
                "beta_v1\u001Fcheck=netfilter_path\u001Fstatus=unavailable",
            )
        }
        return PrivilegedProbeRows.sanitize(
            NativeSignsBridge.betaBpfNetfilterProbe(true, cancellationSignal),
            listOf("cgroup_bpf", "bpf_netd", "netfilter_path"),
        )
    }

    /**
     * Shared path for the single-check probes. The block only runs once the library is known to be
     * loaded, and its rows are sanitized against that one checkId.
     */
    private inline fun nativeRows(
        checkId: String,
        block: () -> Array<String>,
    ): Array<String> {
        NativeSignsBridge.initIfNeeded()
        if (!NativeSignsBridge.isLibraryLoaded()) {
            return arrayOf("beta_v1\u001Fcheck=$checkId\u001Fstatus=unavailable")
        }
        return PrivilegedProbeRows.sanitize(block(), listOf(checkId))
    }
}
