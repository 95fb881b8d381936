/*
 * Runs one batch of privileged probes on the IO dispatcher over a connected service and returns a
 * result for each requested kind. It opens a session keyed by the nonce, checks the protocol
 * version and provider uid, then calls one probe per kind and validates its rows. Job cancellation
 * is forwarded to the service only while probing.
 */
package com.wellelin.rknhardering.probe.privileged

import com.wellelin.rknhardering.model.PrivilegedProbeProvider
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

internal class PrivilegedProbeCoordinatorRunBatchClosure3(
  private val connection: PrivilegedProbeConnection,
  private val nonce: ByteArray,
  private val kinds: Set<PrivilegedProbeKind>,
  private val provider: PrivilegedProbeProvider,
  private val imsContext: Boolean,
) : suspend (CoroutineScope) -> Map<PrivilegedProbeKind, PrivilegedProbeResult> {
  @OptIn(InternalCoroutinesApi::class)
  override suspend fun invoke(scope: CoroutineScope): Map<PrivilegedProbeKind, PrivilegedProbeResult> =
    withContext(Dispatchers.IO) {
      val service = connection.service
      // A refused session marks every requested kind as permission denied without calling any
      // probe.
      if (!service.openSession(nonce)) {
        return@withContext kinds.associateWith { PrivilegedProbeResult.PermissionDenied(provider) }
      }
      val version = service.getProtocolVersion(nonce)
      val uid = service.getProviderUid(nonce)
      // A version other than 2, or a uid that differs from the one the connection expects, marks
      // every kind as malformed.
      if (version != PRIVILEGED_PROBE_PROTOCOL_VERSION || uid != connection.expectedUid) {
        return@withContext kinds.associateWith { PrivilegedProbeResult.MalformedResponse(provider) }
      }
      val job = coroutineContext[Job]
      // Tells the remote side to abort the session when this coroutine is cancelled.
      val completion = job?.invokeOnCompletion(onCancelling = true, invokeImmediately = true) { cause ->
        if (cause is CancellationException) runCatching { service.cancelSession(nonce) }
      }
      try {
        val identity = PrivilegedProviderIdentity(provider, uid, version, connection.backendVersion)
        kinds.associateWith { kind ->
          val rows = when (kind) {
            PrivilegedProbeKind.WIREGUARD -> service.probeWireGuard(nonce)
            PrivilegedProbeKind.OVPN -> service.probeOvpn(nonce)
            PrivilegedProbeKind.XFRM -> service.probeXfrm(nonce, imsContext)
            PrivilegedProbeKind.BPF_NETFILTER -> service.probeBpfNetfilter(nonce)
          }
          // Null rows, or rows that fail validation against the kind's expected check ids, become
          // malformed for that kind only.
          if (rows == null || !PrivilegedProbeRows.validate(rows, kind.expectedCheckIds)) {
            PrivilegedProbeResult.MalformedResponse(provider)
          } else {
            PrivilegedProbeResult.Available(identity, rows)
          }
        }
      } finally {
        // Detaches the cancellation hook once probing ends.
        completion?.dispose()
      }
    }
}
