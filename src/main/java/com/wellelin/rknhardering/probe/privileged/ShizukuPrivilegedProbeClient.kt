/*
 * Connects to a PrivilegedProbeBinder that runs as a Shizuku user service. It first checks that
 * the Shizuku server is reachable and not pre-v11, that permission is granted, and that the server
 * runs as shell (uid 2000) or root (uid 0). If all checks pass, it binds the user service and
 * suspends until a callback, a cancellation or a bind failure claims the shared completion flag.
 * On success, the connection carries the server's uid and version and unbinds through the same
 * args on close.
 */
package com.wellelin.rknhardering.probe.privileged

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.IBinder
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import rikka.shizuku.Shizuku

class ShizukuPrivilegedProbeClient(
    private val context: Context,
) : PrivilegedProbeClient {
    override suspend fun connect(): PrivilegedConnectionResult {
        // Because runCatching is inline, the returns inside it leave connect directly; any
        // exception from these Shizuku queries becomes Unavailable.
        val identity = runCatching {
            // Reachability and server version are checked before permission, so a dead or old
            // server reports Unavailable rather than PermissionDenied.
            if (!Shizuku.pingBinder() || Shizuku.isPreV11()) {
                return PrivilegedConnectionResult.Unavailable
            }
            if (Shizuku.checkSelfPermission() != PackageManager.PERMISSION_GRANTED) {
                return PrivilegedConnectionResult.PermissionDenied
            }
            Shizuku.getUid() to Shizuku.getVersion()
        }.getOrElse {
            return PrivilegedConnectionResult.Unavailable
        }
        val (uid, version) = identity
        // Only shell or root backed Shizuku servers are supported
        if (uid != SHELL_UID && uid != ROOT_UID) {
            return PrivilegedConnectionResult.Unavailable
        }

        // This same args object is reused for every unbind, so binding and unbinding refer to the
        // same user service.
        val args = Shizuku.UserServiceArgs(
            ComponentName(context, ShizukuPrivilegedProbeUserService::class.java)
        )
            .daemon(false)
            .processNameSuffix("beta_privileged")
            .tag("beta_privileged_v1")
            .version(2)

        return suspendCancellableCoroutine { continuation ->
            // Guards against resuming the continuation more than once
            val completed = AtomicBoolean(false)
            val connection = object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                    // Only the first event to claim the flag resumes; later connects are ignored.
                    if (!completed.compareAndSet(false, true)) return
                    val binder = service?.let(IPrivilegedProbeService.Stub::asInterface)
                    continuation.resume(
                        if (binder == null) {
                            PrivilegedConnectionResult.Unavailable
                        } else {
                            PrivilegedConnectionResult.Connected(
                                connection = PrivilegedProbeConnection(
                                    service = binder,
                                    expectedUid = uid,
                                    backendVersion = version,
                                    close = { Shizuku.unbindUserService(args, this, false) },
                                )
                            )
                        }
                    )
                }

                override fun onServiceDisconnected(name: ComponentName?) {
                    if (completed.compareAndSet(false, true)) {
                        continuation.resume(PrivilegedConnectionResult.Unavailable)
                    }
                }

                // Null and dead bindings reuse the disconnect handling and report Unavailable if
                // still pending.
                override fun onNullBinding(name: ComponentName?) {
                    onServiceDisconnected(name)
                }

                override fun onBindingDied(name: ComponentName?) {
                    onServiceDisconnected(name)
                }
            }

            continuation.invokeOnCancellation {
                // The flag is set first so that no later callback resumes the cancelled
                // continuation; unbind failures are ignored.
                completed.set(true)
                runCatching { Shizuku.unbindUserService(args, connection, false) }
            }

            // A thrown bind turns into Unavailable unless a callback has already resumed.
            runCatching {
                Shizuku.bindUserService(args, connection)
            }.onFailure {
                if (completed.compareAndSet(false, true)) {
                    continuation.resume(PrivilegedConnectionResult.Unavailable)
                }
            }
        }
    }

    private companion object {
        const val SHELL_UID = 2_000
        const val ROOT_UID = 0
    }
}
