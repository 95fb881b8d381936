/*
 * Finds the device's public address by asking IP-echo endpoints over a chosen path. The
 * first-success walks either use the fixed ENDPOINTS list through PublicIpClient (direct route, an
 * Android network with an optional device fallback, or a proxy) or, for the TUN probe, a
 * caller-given list through modeResult. The TUN probe runs a strict OkHttp mode on a bound network
 * and a native-curl mode bound to a device, and reports both in one comparison. A mode that the
 * override turns off returns a result with no address and no error.
 */
package com.wellelin.rknhardering.probe

import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.network.DnsResolver
import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.network.ResolverBinding
import com.wellelin.rknhardering.rethrowIfCancellation
import kotlinx.coroutines.coroutineScope
import java.io.IOException
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URI

/**
 * Asks IP-echo endpoints for the public address over one path (the active route, a network, a
 * proxy); each request goes through [PublicIpClient].
 */
object IfconfigClient {
    /**
     * Used only as fetchIpViaProxy's default timeout.
     */
    private const val DEFAULT_TIMEOUT_MS = 5_000
    /**
     * Mode labels written into each PublicIpModeProbeResult, including the empty results of a mode
     * that is turned off.
     */
    internal const val STRICT = "strict"
    internal const val CURL_COMPATIBLE = "curl-compatible"

    /** Tried in order until one answers. */
    private val ENDPOINTS = listOf(
        IpEndpointSpec("https://ifconfig.me/ip", IpEndpointFamilyHint.IPV4),
        IpEndpointSpec("https://api.ipify.org", IpEndpointFamilyHint.IPV4),
    )

    /** The family PublicIpClient forces for [hint]; null leaves the choice to the resolver. */
    fun addressFamilyFor(hint: IpEndpointFamilyHint): Class<out InetAddress>? = when (hint) {
        IpEndpointFamilyHint.ANY -> null
        IpEndpointFamilyHint.IPV4 -> Inet4Address::class.java
        IpEndpointFamilyHint.IPV6 -> Inet6Address::class.java
    }

    /** Over the default route, as any app's request goes. */
    fun fetchDirectIp(timeoutMs: Int, config: DnsResolverConfig): Result<String> = firstIp(timeoutMs, null, config, null)

    /** Over [binding]'s network, or the device [fallbackBinding] names when that gives no answer. */
    fun fetchIpViaNetwork(
        binding: ResolverBinding.AndroidNetworkBinding,
        fallbackBinding: ResolverBinding.OsDeviceBinding?,
        timeoutMs: Int,
        config: DnsResolverConfig,
    ): Result<String> {
        // The fallback device is tried only when the network path fails and a fallback exists; its
        // result, success or failure, replaces the first, so the first error is not kept.
        val result = firstIp(timeoutMs, null, config, binding)
        return if (result.isSuccess || fallbackBinding == null) result else firstIp(timeoutMs, null, config, fallbackBinding)
    }

    /** Through the local proxy at [endpoint]: the address its far side leaves from. */
    fun fetchIpViaProxy(
        endpoint: ProxyEndpoint,
        timeoutMs: Int = DEFAULT_TIMEOUT_MS,
        resolverConfig: DnsResolverConfig = DnsResolverConfig.SYSTEM,
        okHttpRetryCount: Int = 0,
        nativeCurlRetryCount: Int = 0,
    ): Result<String> {
        // Any proxy type other than SOCKS5 is dialled as an HTTP proxy.
        val type = if (endpoint.type == ProxyType.SOCKS5) Proxy.Type.SOCKS else Proxy.Type.HTTP
        val proxy = Proxy(type, InetSocketAddress(endpoint.host, endpoint.port))
        // Only this path passes retry counts on; the other paths use firstIp's zero defaults.
        return firstIp(timeoutMs, proxy, resolverConfig, null, okHttpRetryCount, nativeCurlRetryCount)
    }

    /**
     * The TUN probe's two modes over one path, run together: strict over [primaryBinding]'s network,
     * curl-compatible over the device [fallbackBinding] names.
     */
    suspend fun fetchIpViaNetworkComparison(
        modeOverride: TunProbeModeOverride,
        timeoutMs: Int,
        resolverConfig: DnsResolverConfig,
        primaryBinding: ResolverBinding.AndroidNetworkBinding,
        fallbackBinding: ResolverBinding.OsDeviceBinding,
        collectTrace: Boolean,
        endpoints: List<IpEndpointSpec>,
        executionContext: ScanExecutionContext = ScanExecutionContext.currentOrDefault(),
    ): PublicIpNetworkComparison {
        // coroutineScope returns only after all work started inside it ends, and the pair it
        // yields is split into the strict and curl-compatible results; both retry counts passed
        // here are zero.
        val (strict, curlCompatible) = coroutineScope(
            IfconfigClientFetchIpViaNetworkComparisonClosure2x1(
                modeOverride, timeoutMs, resolverConfig, primaryBinding, collectTrace, endpoints, 0, 0, executionContext, fallbackBinding,
            ),
        )
        return PublicIpNetworkComparison.of(strict, curlCompatible)
    }

    /** Strict mode: OkHttp with its sockets and lookups on [primaryBinding]'s network; CURL leaves it out. */
    suspend fun fetchStrict(
        mode: TunProbeModeOverride,
        timeoutMs: Int,
        resolverConfig: DnsResolverConfig,
        primaryBinding: ResolverBinding.AndroidNetworkBinding,
        collectTrace: Boolean,
        endpoints: List<IpEndpointSpec>,
        okHttpRetryCount: Int,
        nativeCurlRetryCount: Int,
        executionContext: ScanExecutionContext,
    ): PublicIpModeProbeResult {
        // With the CURL override, strict mode does no lookup or fetch at all.
        if (mode == TunProbeModeOverride.CURL) return PublicIpModeProbeResult(STRICT, null, null)
        // Filled only when trace collection is on; modeResult copies it after the walk, so it
        // holds every endpoint attempted before the first success.
        val completions = mutableListOf<EndpointCompletion>()
        val fetch = IfconfigClientFetchIpForBindingClosure2(
            executionContext, timeoutMs, null, resolverConfig, primaryBinding, okHttpRetryCount, nativeCurlRetryCount,
            if (collectTrace) { spec, result -> completions += EndpointCompletion(spec, result) } else null,
        )
        // The bound fetch is wrapped in a lambda to fit modeResult's suspend fetch parameter.
        return modeResult(STRICT, resolverConfig, primaryBinding, endpoints, completions, executionContext) { fetch(it) }
    }

    /**
     * Curl-compatible mode: native curl with its socket bound to [fallbackBinding]'s device, the host
     * dialled at the address the scan's resolver gives; STRICT leaves it out.
     */
    suspend fun fetchCurlCompatible(
        mode: TunProbeModeOverride,
        fallbackBinding: ResolverBinding.OsDeviceBinding,
        timeoutMs: Int,
        resolverConfig: DnsResolverConfig,
        collectTrace: Boolean,
        endpoints: List<IpEndpointSpec>,
        okHttpRetryCount: Int,
        nativeCurlRetryCount: Int,
        executionContext: ScanExecutionContext,
    ): PublicIpModeProbeResult {
        // With the STRICT override, curl-compatible mode does no lookup or fetch.
        if (mode == TunProbeModeOverride.STRICT) return PublicIpModeProbeResult(CURL_COMPATIBLE, null, null)
        val completions = mutableListOf<EndpointCompletion>()
        return modeResult(CURL_COMPATIBLE, resolverConfig, fallbackBinding, endpoints, completions, executionContext) { spec ->
            executionContext.throwIfCancelled()
            // The placeholder failure makes the first repeat iteration run; later iterations run
            // only while the result is still a failure, so nativeCurlRetryCount = 2 gives at most
            // three attempts and stops at the first success.
            var result: Result<String> = Result.failure(IOException("no attempt"))
            repeat(1 + nativeCurlRetryCount) {
                if (result.isFailure) {
                    // A lookup with no address of the wanted family, a curl failure (unwrapped by
                    // getOrThrow) and an answer parseIp rejects all count as failures, so each one
                    // leads to another attempt.
                    result = runCatching {
                        val family = addressFamilyFor(spec.familyHint)
                        // The host is looked up again on every attempt, through the scan's
                        // resolver bound to the fallback device; with an IPV4 hint the first
                        // Inet4Address in the answer is chosen, and with ANY the first address of
                        // any family.
                        val address = DnsResolver(resolverConfig, fallbackBinding, timeoutMs).lookup(URI(spec.url).host)
                            .firstOrNull { family == null || family.isInstance(it) }?.hostAddress
                            ?: throw IOException("${URI(spec.url).host} has no address of the endpoint's family")
                        NativeCurlBridge.fetch(spec.url, fallbackBinding.interfaceName, address, timeoutMs).getOrThrow()
                    }.mapCatching { PublicIpClient.parseIp(it) }
                }
            }
            // Only the final result per endpoint is recorded, not each retry.
            if (collectTrace) completions += EndpointCompletion(spec, result)
            result
        }
    }

    /** Walks [endpoints] until one gives an address; the host of the first is resolved for the DNS-path comparison. */
    private suspend fun modeResult(
        mode: String,
        resolverConfig: DnsResolverConfig,
        binding: ResolverBinding,
        endpoints: List<IpEndpointSpec>,
        completions: List<EndpointCompletion>,
        executionContext: ScanExecutionContext,
        fetch: suspend (IpEndpointSpec) -> Result<String>,
    ): PublicIpModeProbeResult {
        // Only the first endpoint's host is resolved, even when a later endpoint is the one that
        // answers. No endpoints, or a lookup error other than cancellation, gives an empty list.
        val resolved = endpoints.firstOrNull()?.let { spec ->
            try {
                DnsResolver(resolverConfig, binding).lookup(URI(spec.url).host).mapNotNull { it.hostAddress }
            } catch (error: Exception) {
                error.rethrowIfCancellation(executionContext)
                emptyList()
            }
        }.orEmpty()
        // Stays the result when endpoints is empty.
        var result: Result<String> = Result.failure(IOException("no IP-echo endpoint"))
        for (spec in endpoints) {
            // When every endpoint fails, the last endpoint's failure is the one reported.
            result = fetch(spec)
            if (result.isSuccess) break
        }
        // An error with no message is reported by its exception class's simple name.
        return PublicIpModeProbeResult(
            mode,
            result.getOrNull(),
            result.exceptionOrNull()?.let { it.message ?: it.javaClass.simpleName },
            resolved,
            completions.toList(),
        )
    }

    /**
     * Walks the fixed ENDPOINTS in order, forcing each one's hinted family, and returns the first
     * success or else the last failure.
     */
    private fun firstIp(
        timeoutMs: Int,
        proxy: Proxy?,
        config: DnsResolverConfig,
        binding: ResolverBinding?,
        okHttpRetryCount: Int = 0,
        nativeCurlRetryCount: Int = 0,
    ): Result<String> {
        var result: Result<String> = Result.failure(IOException("no IP-echo endpoint"))
        for (spec in ENDPOINTS) {
            result = PublicIpClient.fetchIp(
                spec.url,
                timeoutMs,
                proxy,
                config,
                binding,
                addressFamilyFor(spec.familyHint),
                okHttpRetryCount,
                nativeCurlRetryCount,
            )
            if (result.isSuccess) return result
        }
        return result
    }
}
