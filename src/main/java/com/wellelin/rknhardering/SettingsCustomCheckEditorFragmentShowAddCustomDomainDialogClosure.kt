/*
 * Tests whether a domain answers, off the main thread: an HTTPS GET to its root first, then a DNS
 * lookup as fallback, returning success plus a message saying which test passed.
 */
package com.wellelin.rknhardering

import java.net.InetAddress
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

internal class SettingsCustomCheckEditorFragmentShowAddCustomDomainDialogClosure :
    suspend (String, String, Boolean) -> Pair<Boolean, String> {

    override suspend fun invoke(domain: String, name: String, flag: Boolean): Pair<Boolean, String> =
        withContext(Dispatchers.IO) {
            // Any exception, such as a bad host or the three-second connect timeout, becomes null
            // rather than propagating.
            val httpsOk = runCatching {
                OkHttpClient.Builder()
                    .connectTimeout(3, TimeUnit.SECONDS)
                    .build()
                    .newCall(Request.Builder().url("https://$domain").build())
                    .execute()
                    .use { it.isSuccessful }
            }.getOrNull()

            // Comparing with true sends both a null result and a non-2xx response to the DNS
            // fallback.
            if (httpsOk == true) {
                true to "Reachability OK (HTTPS)"
            } else {
                // Fall back to a plain DNS lookup when HTTPS does not succeed
                val dnsOk = runCatching { InetAddress.getByName(domain) }.isSuccess
                if (dnsOk) true to "Reachability OK (DNS only)" else false to "Reachability failed"
            }
        }
}
