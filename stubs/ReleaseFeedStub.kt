/*
 * Stand-in for the hosted repository's release feed that AppUpdateChecker reads (its "latest release" JSON).
 * It keeps the repository's releases in a JSON file (by default releases.json beside this file) and, like the
 * real feed, answers /repos/{owner}/{repo}/releases/latest with the newest published release that is neither a
 * draft nor a pre-release, and 404 when there is none. Reached through StubNetwork's hosts file and trust store.
 */
package stubs

import com.sun.net.httpserver.HttpHandler
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import stubs.StubNetwork.reply

object ReleaseFeedStub {
    const val HOST = "api.github.com"
    private val latestPath = Regex("/repos/[^/]+/[^/]+/releases/latest")

    /** Serves the releases in [releases] until [stop]. */
    fun serve(releases: File = File("stubs/releases.json")) {
        StubNetwork.serve(HOST, HttpHandler { exchange ->
            val latest = latestPath.matches(exchange.requestURI.path).takeIf { it }?.let { latest(releases) }
            if (latest == null) exchange.reply(404, """{"message":"Not Found"}""") else exchange.reply(200, latest.toString())
        })
    }

    fun stop() = StubNetwork.stop(HOST)

    private fun latest(releases: File): JSONObject? {
        val all = JSONArray(releases.readText())
        return (0 until all.length()).map { all.getJSONObject(it) }
            .filter { !it.optBoolean("draft") && !it.optBoolean("prerelease") }
            .maxByOrNull { it.getString("published_at") }
    }
}
