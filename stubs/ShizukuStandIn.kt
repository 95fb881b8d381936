/*
 * Stand-in for the Shizuku server's binder (the service of the Shizuku app on a phone), not app code. The app talks to
 * it through the real Shizuku library (dev.rikka.shizuku:api); [start] hands this binder to the library as its provider
 * would. It answers the library's attach with the server's uid and version and a granted permission, and binds a user
 * service by creating the asked class in this process. A user service runs as the server's uid; here its process is
 * this one, so [start] gives this process that uid. Members the app never reaches throw.
 */
package stubs

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import moe.shizuku.server.IRemoteProcess
import moe.shizuku.server.IShizukuApplication
import moe.shizuku.server.IShizukuService
import moe.shizuku.server.IShizukuServiceConnection
import org.robolectric.shadows.ShadowProcess
import rikka.shizuku.Shizuku
import rikka.shizuku.ShizukuApiConstants

class ShizukuStandIn private constructor(private val serverUid: Int) : IShizukuService.Stub() {

    override fun attachApplication(application: IShizukuApplication, args: Bundle?) {
        application.bindApplication(
            Bundle().apply {
                putInt(ShizukuApiConstants.BIND_APPLICATION_SERVER_UID, serverUid)
                putInt(ShizukuApiConstants.BIND_APPLICATION_SERVER_VERSION, ShizukuApiConstants.SERVER_VERSION)
                putInt(ShizukuApiConstants.BIND_APPLICATION_SERVER_PATCH_VERSION, ShizukuApiConstants.SERVER_PATCH_VERSION)
                putBoolean(ShizukuApiConstants.BIND_APPLICATION_PERMISSION_GRANTED, true)
            },
        )
    }

    override fun addUserService(connection: IShizukuServiceConnection, options: Bundle): Int {
        @Suppress("DEPRECATION")
        val component = requireNotNull(options.getParcelable<ComponentName>(ShizukuApiConstants.USER_SERVICE_ARG_COMPONENT))
        connection.connected(Class.forName(component.className).getDeclaredConstructor().newInstance() as IBinder)
        return 0
    }

    override fun removeUserService(connection: IShizukuServiceConnection?, options: Bundle?): Int = 0

    override fun getVersion(): Int = ShizukuApiConstants.SERVER_VERSION

    override fun getUid(): Int = serverUid

    override fun checkSelfPermission(): Boolean = true

    override fun shouldShowRequestPermissionRationale(): Boolean = false

    override fun checkPermission(permission: String?): Int = unused()
    override fun newProcess(cmd: Array<String>?, env: Array<String>?, dir: String?): IRemoteProcess = unused()
    override fun getSELinuxContext(): String = unused()
    override fun getSystemProperty(name: String?, defaultValue: String?): String = unused()
    override fun setSystemProperty(name: String?, value: String?): Unit = unused()
    override fun requestPermission(requestCode: Int): Unit = unused()
    override fun exit(): Unit = unused()
    override fun attachUserService(binder: IBinder?, options: Bundle?): Unit = unused()
    override fun dispatchPackageChanged(intent: Intent?): Unit = unused()
    override fun isHidden(uid: Int): Boolean = unused()
    override fun dispatchPermissionConfirmationResult(requestUid: Int, requestPid: Int, requestCode: Int, data: Bundle?): Unit = unused()
    override fun getFlagsForUid(uid: Int, mask: Int): Int = unused()
    override fun updateFlagsForUid(uid: Int, mask: Int, value: Int): Unit = unused()

    private fun unused(): Nothing = throw UnsupportedOperationException("not called by the app")

    companion object {
        /** The shell uid that Shizuku started over adb runs as. */
        const val SHELL_UID = 2_000

        fun start(context: Context, uid: Int = SHELL_UID) {
            ShadowProcess.setUid(uid)
            Shizuku.onBinderReceived(ShizukuStandIn(uid), context.packageName)
        }

        /** The server goes away, as when the Shizuku app stops. */
        fun stop(context: Context) = Shizuku.onBinderReceived(null, context.packageName)
    }
}
