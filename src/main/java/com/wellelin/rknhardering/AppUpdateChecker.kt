package com.wellelin.rknhardering

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Looks up the newest published release on the project's hosted repository and offers it once,
 * so that users who installed the app outside a store still learn about new versions.
 */
object AppUpdateChecker {
    internal const val LATEST_RELEASE_URL =
        "https://api.github.com/repos/wellelin/RKNHardering/releases/latest"
    internal const val KEY_SKIPPED_VERSION = "pref_update_skipped_version"
    private const val TIMEOUT_MS = 10_000

    data class ReleaseInfo(val latestVersion: String, val downloadUrl: String)

    /** Returns null on any failure: an update check must never get in the way of the app's start. */
    suspend fun fetchLatestRelease(): ReleaseInfo? = withContext(Dispatchers.IO) {
        runCatching {
            val connection = URL(LATEST_RELEASE_URL).openConnection() as HttpURLConnection
            try {
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                connection.setRequestProperty("Accept", "application/vnd.github+json")
                if (connection.responseCode != HttpURLConnection.HTTP_OK) return@runCatching null
                val json = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
                ReleaseInfo(
                    latestVersion = json.getString("tag_name"),
                    downloadUrl = json.getString("html_url"),
                )
            } finally {
                connection.disconnect()
            }
        }.getOrNull()
    }

    /**
     * Compares dotted versions part by part, missing parts counting as 0, so that "v2.12" is
     * newer than "2.11.0" and "2.11" equals it; a suffix such as "-beta" is ignored.
     */
    fun isNewerVersion(current: String, latest: String): Boolean {
        val currentParts = versionParts(current)
        val latestParts = versionParts(latest)
        for (i in 0 until maxOf(currentParts.size, latestParts.size)) {
            val a = currentParts.getOrElse(i) { 0 }
            val b = latestParts.getOrElse(i) { 0 }
            if (a != b) return b > a
        }
        return false
    }

    private fun versionParts(version: String): List<Int> =
        version.trim().removePrefix("v").removePrefix("V").split('.')
            .map { part -> part.takeWhile { it.isDigit() }.toIntOrNull() ?: 0 }

    fun isVersionSkipped(context: Context, version: String): Boolean =
        AppUiSettings.prefs(context).getString(KEY_SKIPPED_VERSION, null) == version

    /** [onComplete] runs when the dialog goes away, whichever button closed it. */
    fun showUpdateDialog(
        activity: Activity,
        currentVersion: String,
        info: ReleaseInfo,
        onComplete: (() -> Unit)?,
    ) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.update_dialog_title)
            .setMessage(activity.getString(R.string.update_dialog_message, currentVersion, info.latestVersion))
            .setPositiveButton(R.string.update_dialog_download) { _, _ ->
                runCatching { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(info.downloadUrl))) }
            }
            .setNegativeButton(R.string.update_dialog_later, null)
            .setNeutralButton(R.string.update_dialog_skip) { _, _ ->
                AppUiSettings.prefs(activity).edit { putString(KEY_SKIPPED_VERSION, info.latestVersion) }
            }
            .setOnDismissListener { onComplete?.invoke() }
            .show()
    }
}
