/*
 * Binds to RootPrivilegedProbeService through libsu's RootService and suspends until the binding
 * resolves into a PrivilegedConnectionResult. The ServiceConnection callbacks, the cancellation
 * handler and the bind-failure branch share one completion flag, so whichever event comes first
 * decides the result. A usable binder is wrapped in a PrivilegedProbeConnection that expects uid 0
 * and whose close unbinds this connection. A null binder, a disconnect, a null or dead binding, or
 * a throwing bind all end as Unavailable.
 */
package com.wellelin.rknhardering.probe.privileged

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.topjohnwu.superuser.ipc.RootService
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class RootPrivilegedProbeClient(
    private val context: Context,
) : PrivilegedProbeClient {

    override suspend fun connect(): PrivilegedConnectionResult = suspendCancellableCoroutine { continuation ->
        // Guards against resuming the continuation more than once
        val completed = AtomicBoolean(false)
        val intent = Intent(context, RootPrivilegedProbeService::class.java)
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                // A connect that arrives after cancellation, a bind failure or an earlier callback
                // is dropped, so the continuation resumes only once.
                if (!completed.compareAndSet(false, true)) return
                val binder = service?.let(IPrivilegedProbeService.Stub::asInterface)
                continuation.resume(
                    if (binder == null) {
                        PrivilegedConnectionResult.Unavailable
                    } else {
                        PrivilegedConnectionResult.Connected(
                            connection = PrivilegedProbeConnection(
                                service = binder,
                                expectedUid = ROOT_UID,
                                backendVersion = LIBSU_BACKEND_VERSION,
                                close = { RootService.unbind(this) },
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

            // Null and dead bindings go through the disconnect path and yield Unavailable only if
            // nothing has completed yet.
            override fun onNullBinding(name: ComponentName?) {
                onServiceDisconnected(name)
            }

            override fun onBindingDied(name: ComponentName?) {
                onServiceDisconnected(name)
            }
        }

        // The flag is set before unbinding so that a late callback cannot resume a cancelled
        // continuation; errors from unbind are swallowed.
        continuation.invokeOnCancellation {
            completed.set(true)
            runCatching { RootService.unbind(connection) }
        }

        // A throwing bind becomes Unavailable instead of propagating, unless a callback has
        // already completed the request.
        runCatching { RootService.bind(intent, connection) }
            .onFailure {
                if (completed.compareAndSet(false, true)) {
                    continuation.resume(PrivilegedConnectionResult.Unavailable)
                }
            }
    }

    private companion object {
        const val ROOT_UID = 0
        const val LIBSU_BACKEND_VERSION = 60_000
    }
}
