package com.wellelin.rknhardering.probe

import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.network.DnsResolver
import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.network.ResolverBinding
import com.wellelin.rknhardering.rethrowIfCancellation
import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.Closeable
import java.io.IOException
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.Proxy
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

/**
 * Asks an IP-echo service which public address it sees. The request can be tied to one address
 * family, a proxy or a network, so that the callers can tell the paths apart by the address each
 * one shows.
 */
object PublicIpClient {
    /** Each fetch's client derives from this one, so all share one connection pool and dispatcher. */
    private val baseClient = OkHttpClient()

    /** The A and AAAA records of an endpoint's host, as the scan's resolver gives them; empty when it gives none. */
    data class DnsDiagnostic(
        val ipv4Records: List<String>,
        val ipv6Records: List<String>,
    )

    /**
     * GETs [url] and reads the address from the body: plain text, a JSON string or an object with
     * an "ip" field, as the services answer. With [forcedFamily] only that family's addresses of
     * the host are dialled, so an IPv6 endpoint shows the IPv6 address. The retries are further
     * attempts after the first; native curl is not in this build, so its attempts go through
     * OkHttp too. Of the bindings, OkHttp's sockets take a Network's; a device name (SO_BINDTODEVICE)
     * reaches the resolver only. Stopping the scan cancels the call in flight.
     */
    fun fetchIp(
        url: String,
        timeoutMs: Int,
        proxy: Proxy? = null,
        resolverConfig: DnsResolverConfig,
        binding: ResolverBinding? = null,
        forcedFamily: Class<out InetAddress>? = null,
        okHttpRetryCount: Int = 0,
        nativeCurlRetryCount: Int = 0,
        executionContext: ScanExecutionContext = ScanExecutionContext.currentOrDefault(),
    ): Result<String> {
        val resolver = DnsResolver(resolverConfig, binding, timeoutMs)
        val client = baseClient.newBuilder()
            .callTimeout(timeoutMs.toLong(), TimeUnit.MILLISECONDS)
            .proxy(proxy)
            .dns(
                if (forcedFamily == null) {
                    resolver
                } else {
                    object : Dns {
                        override fun lookup(hostname: String) = resolver.lookup(hostname).filter(forcedFamily::isInstance)
                            .ifEmpty { throw UnknownHostException("$hostname has no ${familyName(forcedFamily)} address") }
                    }
                },
            )
            .apply { (binding as? ResolverBinding.AndroidNetworkBinding)?.let { socketFactory(it.network.socketFactory) } }
            .build()
        var result: Result<String> = Result.failure(IOException("no attempt"))
        repeat(1 + okHttpRetryCount + nativeCurlRetryCount) {
            executionContext.throwIfCancelled()
            result = fetchOnce(client, url, executionContext)
            if (result.isSuccess) return result
        }
        return result
    }

    /** Lookup failures give empty lists: the diagnostic tells what the name has, not why it failed. */
    fun resolveDnsRecords(
        url: String,
        resolverConfig: DnsResolverConfig,
        executionContext: ScanExecutionContext = ScanExecutionContext.currentOrDefault(),
    ): DnsDiagnostic {
        val addresses = try {
            DnsResolver(resolverConfig).lookup(url.toHttpUrl().host)
        } catch (error: Exception) {
            error.rethrowIfCancellation(executionContext)
            emptyList()
        }
        return DnsDiagnostic(
            addresses.filterIsInstance<Inet4Address>().mapNotNull { it.hostAddress },
            addresses.filterIsInstance<Inet6Address>().mapNotNull { it.hostAddress },
        )
    }

    private fun fetchOnce(client: OkHttpClient, url: String, executionContext: ScanExecutionContext): Result<String> {
        val call = client.newCall(Request.Builder().url(url).header("Accept", "text/plain, application/json").build())
        val registration = executionContext.cancellationSignal.register(Closeable { call.cancel() })
        return try {
            call.execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                Result.success(parseIp(response.body!!.string()))
            }
        } catch (error: Exception) {
            error.rethrowIfCancellation(executionContext)
            Result.failure(error)
        } finally {
            registration.dispose()
        }
    }

    internal fun parseIp(body: String): String {
        val text = body.trim()
        val value = if (text.startsWith("{")) JSONObject(text).optString("ip") else text.trim('"').trim()
        if (!IP_LITERAL.matches(value)) throw IOException("no IP address in the answer")
        return value
    }

    private fun familyName(family: Class<out InetAddress>) = if (family == Inet6Address::class.java) "IPv6" else "IPv4"

    private val IP_LITERAL = Regex("""\d{1,3}(\.\d{1,3}){3}|[0-9a-fA-F:.]*:[0-9a-fA-F:.]*""")
}
