/*
 * Serves the privileged probes over Binder through one session, tied to a 32-byte nonce and the
 * uid of the caller who opened it. openSession must succeed first. After that, each query and
 * probe checks the nonce and uid under the lock and runs with the session's cancellation signal.
 * On a mismatch, queries return -1 and probes return permission_denied rows. closeSession and
 * destroy cancel the signal, zero the stored nonce and clear the session, while cancelSession only
 * cancels the signal.
 */
package com.wellelin.rknhardering.probe.privileged

import android.os.Binder
import com.wellelin.rknhardering.ScanCancellationSignal
import java.security.MessageDigest

open class PrivilegedProbeBinder(
    private val engine: PrivilegedProbeEngine = NativePrivilegedProbeEngine,
    private val exitOnDestroy: Boolean,
) : IPrivilegedProbeService.Stub() {
    /**
     * The lock guards the three session fields below, which openSession sets together and
     * closeSession and destroy clear together.
     */
    private val lock = Any()
    private var sessionNonce: ByteArray? = null
    private var clientUid: Int? = null
    private var cancellationSignal: ScanCancellationSignal? = null

    override fun openSession(nonce: ByteArray?): Boolean {
        // A nonce of any other length fails here without touching the current session.
        if (nonce == null || nonce.size != 32) return false
        val callingUid = Binder.getCallingUid()
        synchronized(lock) {
            // A session stays bound to the first caller's uid until it is closed.
            val existingUid = clientUid
            if (existingUid != null && existingUid != callingUid) return false
            // The same uid may call again, which replaces the stored nonce and the signal.
            clientUid = callingUid
            // The copy is what later gets zeroed, so the caller's array is never kept or changed.
            sessionNonce = nonce.copyOf()
            cancellationSignal = ScanCancellationSignal()
            return true
        }
    }

    override fun getProtocolVersion(nonce: ByteArray?): Int {
        // Returns 2 on a matching session and -1 otherwise.
        return withSession(nonce) { 2 } ?: -1
    }

    override fun getProviderUid(nonce: ByteArray?): Int {
        return withSession(nonce) { currentPrivilegedProviderUid() } ?: -1
    }

    override fun probeWireGuard(nonce: ByteArray?): Array<String> {
        // The inner ?: turns a null engine result into an empty array, so the outer denied
        // fallback applies only when withSession rejects the session.
        return withSession(nonce) { signal -> engine.wireGuard(signal) ?: emptyArray() } ?: denied("wireguard_genl")
    }

    override fun probeOvpn(nonce: ByteArray?): Array<String> {
        return withSession(nonce) { signal -> engine.ovpn(signal) ?: emptyArray() } ?: denied("ovpn_genl")
    }

    override fun probeXfrm(nonce: ByteArray?, imsContext: Boolean): Array<String> {
        return withSession(nonce) { signal -> engine.xfrm(imsContext, signal) ?: emptyArray() } ?: denied("xfrm")
    }

    override fun probeBpfNetfilter(nonce: ByteArray?): Array<String> {
        return withSession(nonce) { signal -> engine.bpfNetfilter(signal) ?: emptyArray() }
            ?: arrayOf(
                deniedRow("cgroup_bpf"),
                deniedRow("bpf_netd"),
                deniedRow("netfilter_path"),
            )
    }

    override fun closeSession(nonce: ByteArray?) {
        synchronized(lock) {
            if (sessionMatches(nonce)) {
                cancellationSignal?.cancel()
                cancellationSignal = null
                sessionNonce?.fill(0)
                sessionNonce = null
                clientUid = null
            }
        }
    }

    override fun cancelSession(nonce: ByteArray?) {
        synchronized(lock) {
            if (sessionMatches(nonce)) {
                // Only the signal lookup holds the lock, and cancel runs after the lock is
                // released. The session stays open, but later probes get an already cancelled
                // signal.
                cancellationSignal
            } else {
                null
            }
        }?.cancel()
    }

    override fun destroy() {
        synchronized(lock) {
            cancellationSignal?.cancel()
            cancellationSignal = null
            sessionNonce?.fill(0)
            sessionNonce = null
            clientUid = null
        }
        // The process exits only after the session state has been cleared and the lock has been
        // released.
        if (exitOnDestroy) {
            System.exit(0)
        }
    }

    private inline fun <T : Any> withSession(
        nonce: ByteArray?,
        block: (ScanCancellationSignal) -> T,
    ): T? {
        // Only the session check and the signal lookup hold the lock. The block runs unlocked, so
        // another thread can call cancelSession or closeSession while a probe is running.
        val signal = synchronized(lock) {
            // Because synchronized is inline, this return leaves withSession itself with null.
            if (!sessionMatches(nonce)) return null
            cancellationSignal ?: return null
        }
        return block(signal)
    }

    /**
     * Callers must hold the lock, since the session fields are read here without synchronisation.
     * The result is true only when a session is open, the calling uid equals the bound uid, and
     * the nonce bytes are equal.
     */
    private fun sessionMatches(nonce: ByteArray?): Boolean {
        val expected = sessionNonce ?: return false
        val expectedUid = clientUid ?: return false
        val callingUid = Binder.getCallingUid()
        // Constant-time comparison of the session nonce.
        return expectedUid == callingUid &&
            nonce != null &&
            MessageDigest.isEqual(expected, nonce)
    }

    private fun denied(checkId: String): Array<String> {
        return arrayOf(deniedRow(checkId))
    }

    private fun deniedRow(checkId: String): String {
        return "beta_v1\u001Fcheck=$checkId\u001Fstatus=permission_denied"
    }
}
