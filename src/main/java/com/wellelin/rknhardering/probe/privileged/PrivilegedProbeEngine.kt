/*
 * Declares the probe operations a privileged backend runs, each returning string rows or null,
 * together with protocol limits.
 */
package com.wellelin.rknhardering.probe.privileged

import android.os.Process
import com.wellelin.rknhardering.ScanCancellationSignal

interface PrivilegedProbeEngine {
  fun wireGuard(cancellationSignal: ScanCancellationSignal): Array<String>?
  fun ovpn(cancellationSignal: ScanCancellationSignal): Array<String>?
  fun xfrm(imsContext: Boolean, cancellationSignal: ScanCancellationSignal): Array<String>?
  fun bpfNetfilter(cancellationSignal: ScanCancellationSignal): Array<String>?
}

/**
 * Compared with the service's reported version before any probe runs.
 */
const val PRIVILEGED_PROBE_PROTOCOL_VERSION = 2
const val PRIVILEGED_NONCE_SIZE = 32
const val PRIVILEGED_MAX_ROWS = 8
const val PRIVILEGED_MAX_ROW_CHARS = 2048
/**
 * Uid of the calling process.
 */
fun currentPrivilegedProviderUid(): Int = Process.myUid()
