/*
 * Reads the Shizuku permission state and requests the permission only while it can still be
 * granted. Any Shizuku exception becomes UNAVAILABLE or false.
 */
package com.wellelin.rknhardering.probe.privileged

import android.content.pm.PackageManager
import rikka.shizuku.Shizuku

object ShizukuPermissionController {

    /**
     * The checks run in order. An unreachable or pre-v11 server is UNAVAILABLE before permission
     * is checked, so GRANTED implies a live server.
     */
    fun state(): ShizukuPermissionState = runCatching {
        if (!Shizuku.pingBinder() || Shizuku.isPreV11()) {
            ShizukuPermissionState.UNAVAILABLE
        } else if (Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED) {
            ShizukuPermissionState.GRANTED
        } else if (Shizuku.shouldShowRequestPermissionRationale()) {
            ShizukuPermissionState.RATIONALE_REQUIRED
        } else {
            ShizukuPermissionState.DENIED
        }
    }.getOrDefault(ShizukuPermissionState.UNAVAILABLE)

    fun requestAfterConsent(requestCode: Int): Boolean {
        val currentState = state()
        // GRANTED and UNAVAILABLE return false without calling Shizuku. A result of true only
        // means the request was sent, not that it was granted.
        if (currentState !in setOf(ShizukuPermissionState.DENIED, ShizukuPermissionState.RATIONALE_REQUIRED)) {
            return false
        }
        return runCatching {
            Shizuku.requestPermission(requestCode)
            true
        }.getOrDefault(false)
    }
}
