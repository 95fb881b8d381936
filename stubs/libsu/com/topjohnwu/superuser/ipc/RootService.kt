/*
 * Stand-in for libsu's RootService (com.github.topjohnwu.libsu:service), not app code: no registry here serves libsu.
 * The library starts the service in a root process and hands its binder to the connection; this stand-in creates
 * the intent's service class in this process and connects it at once. The build compiles it with the app's code
 * (pom.xml adds stubs/libsu as a source root), since RootPrivilegedProbeClient and RootPrivilegedProbeService use it.
 */
package com.topjohnwu.superuser.ipc

import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import java.util.concurrent.ConcurrentHashMap

abstract class RootService : ContextWrapper(null) {
    abstract fun onBind(intent: Intent): IBinder

    companion object {
        private val connected = ConcurrentHashMap<ServiceConnection, ComponentName>()

        @JvmStatic
        fun bind(intent: Intent, conn: ServiceConnection) {
            val component = requireNotNull(intent.component) { "RootService.bind needs an explicit component" }
            val service = Class.forName(component.className).getDeclaredConstructor().newInstance() as RootService
            connected[conn] = component
            conn.onServiceConnected(component, service.onBind(intent))
        }

        @JvmStatic
        fun unbind(conn: ServiceConnection) {
            connected.remove(conn)?.let(conn::onServiceDisconnected)
        }
    }
}
