/*
 * Stand-in for the custom-check marketplace that MarketplaceClient reads: it serves the catalog of published
 * profiles, by default marketplace.json beside this file, at /catalog.json on the marketplace's host, and 404 for
 * any other path. Reached through StubNetwork's hosts file and trust store.
 */
package stubs

import com.sun.net.httpserver.HttpHandler
import java.io.File
import stubs.StubNetwork.reply

object MarketplaceStandIn {
    const val HOST = "marketplace.docs.example"

    /** Serves [catalog] until [stop]. */
    fun serve(catalog: File = File("stubs/marketplace.json")) {
        StubNetwork.serve(HOST, HttpHandler { exchange ->
            if (exchange.requestURI.path == "/catalog.json") {
                exchange.reply(200, catalog.readText())
            } else {
                exchange.reply(404, """{"message":"Not Found"}""")
            }
        })
    }

    fun stop() = StubNetwork.stop(HOST)
}
