/*
 * Maps a privileged provider choice to a new probe client built with the app context; each call
 * constructs a fresh client.
 */
package com.wellelin.rknhardering.probe.privileged

import android.content.Context
import com.wellelin.rknhardering.model.PrivilegedProbeProvider

internal object PrivilegedProbeCoordinatorClosure : (PrivilegedProbeProvider, Context) -> PrivilegedProbeClient? {
  override fun invoke(provider: PrivilegedProbeProvider, appContext: Context): PrivilegedProbeClient? =
    when (provider) {
      PrivilegedProbeProvider.SHIZUKU -> ShizukuPrivilegedProbeClient(appContext)
      PrivilegedProbeProvider.ROOT -> RootPrivilegedProbeClient(appContext)
      // No provider means no client, so callers must handle null.
      PrivilegedProbeProvider.NONE -> null
    }
}
