package com.wellelin.rknhardering.probe

import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.network.DnsResolver
import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.rethrowIfCancellation
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.Closeable
import java.io.IOException
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

/**
 * Fetches CDN trace pages: plain "key=value" lines in which the edge that served the request
 * reports the client address it saw ("ip") and where it runs ("colo", "loc").
 */
object CdnPullingClient {
    /** Each fetch's client derives from this one, so all share one connection pool and dispatcher. */
    private val baseClient = OkHttpClient()

    /** GETs [url]; with [preferredAddressFamily] only that family's addresses of the host are dialled. */
    fun fetchBody(
        url: String,
        timeoutMs: Int,
        resolverConfig: DnsResolverConfig,
        preferredAddressFamily: Class<out InetAddress>?,
        executionContext: ScanExecutionContext = ScanExecutionContext.currentOrDefault(),
    ): Result<String> {
        val resolver = DnsResolver(resolverConfig, null, timeoutMs)
        val client = baseClient.newBuilder()
            .callTimeout(timeoutMs.toLong(), TimeUnit.MILLISECONDS)
            .dns(
                object : Dns {
                    override fun lookup(hostname: String) = resolver.lookup(hostname)
                        .filter { preferredAddressFamily == null || preferredAddressFamily.isInstance(it) }
                        .ifEmpty { throw UnknownHostException("$hostname has no ${preferredAddressFamily?.simpleName} address") }
                },
            )
            .build()
        val call = client.newCall(Request.Builder().url(url).build())
        val registration = executionContext.cancellationSignal.register(Closeable { call.cancel() })
        return try {
            call.execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                Result.success(response.body!!.string())
            }
        } catch (error: Exception) {
            error.rethrowIfCancellation(executionContext)
            Result.failure(error)
        } finally {
            registration.dispose()
        }
    }

    /** The trace page's fields; lines without "=" are skipped. */
    fun parseTrace(body: String): Map<String, String> = body.lineSequence()
        .mapNotNull { line -> line.split('=', limit = 2).takeIf { it.size == 2 }?.let { it[0].trim() to it[1].trim() } }
        .toMap()

    fun looksLikeIpv4(value: String): Boolean = IPV4.matches(value)

    fun looksLikeIpv6(value: String): Boolean = ':' in value && IPV6.matches(value)

    private val IPV4 = Regex("""(25[0-5]|2[0-4]\d|1?\d?\d)(\.(25[0-5]|2[0-4]\d|1?\d?\d)){3}""")
    private val IPV6 = Regex("""[0-9a-fA-F:.]{2,45}""")
}
