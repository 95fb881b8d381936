/*
 * Shows the update dialog only when a release was fetched, is newer than "2.11.0" and was not
 * skipped; every other path calls onComplete directly.
 */
package com.wellelin.rknhardering

internal suspend fun MainActivity.runAppUpdateCheck(onComplete: (() -> Unit)?) {
    val info = AppUpdateChecker.fetchLatestRelease()
    if (info == null) {
        onComplete?.invoke()
        return
    }
    if (!AppUpdateChecker.isNewerVersion("2.11.0", info.latestVersion)) {
        onComplete?.invoke()
        return
    }
    if (AppUpdateChecker.isVersionSkipped(this, info.latestVersion)) {
        onComplete?.invoke()
        return
    }
    AppUpdateChecker.showUpdateDialog(this, "2.11.0", info, onComplete)
}
