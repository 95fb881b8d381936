package com.wellelin.rknhardering.probe

import android.content.Context
import java.io.IOException
import java.net.URI

/**
 * The native curl behind the TUN probe's curl-compatible mode: libcurl in the app's native
 * library, its socket bound to a device by name. Where the library did not load, every fetch
 * fails, and the strict mode still answers.
 */
object NativeCurlBridge {
    /** The PEM file curl checks servers against; null leaves libcurl's default bundle. */
    var caBundlePath: String? = System.getProperty("rknhardering.curl.cainfo")

    fun initIfNeeded(context: Context) = NativeSignsBridge.initIfNeeded()

    /** GETs [url] over the device [interfaceName], dialling the URL's host at [address] when given. */
    fun fetch(url: String, interfaceName: String, address: String?, timeoutMs: Int): Result<String> {
        if (!NativeSignsBridge.isLibraryLoaded()) {
            return Result.failure(IOException("native curl unavailable: ${NativeSignsBridge.lastLoadErrorMessage()}"))
        }
        val uri = URI(url)
        val port = if (uri.port != -1) uri.port else if (uri.scheme == "https") 443 else 80
        val resolve = address?.let { "${uri.host}:$port:${if (':' in it) "[$it]" else it}" }
        return runCatching { nativeCurlFetch(url, interfaceName, resolve, caBundlePath, timeoutMs) }
    }

    external fun nativeCurlFetch(url: String, interfaceName: String?, resolve: String?, caBundle: String?, timeoutMs: Int): String
}
