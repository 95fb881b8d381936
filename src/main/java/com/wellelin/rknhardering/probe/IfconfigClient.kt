package com.wellelin.rknhardering.probe

import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.network.ResolverBinding
import java.io.IOException
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy

/**
 * Asks IP-echo endpoints for the public address over one path (the active route, a network, a
 * proxy); each request goes through [PublicIpClient].
 */
object IfconfigClient {
    private const val DEFAULT_TIMEOUT_MS = 5_000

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
        val type = if (endpoint.type == ProxyType.SOCKS5) Proxy.Type.SOCKS else Proxy.Type.HTTP
        val proxy = Proxy(type, InetSocketAddress(endpoint.host, endpoint.port))
        return firstIp(timeoutMs, proxy, resolverConfig, null, okHttpRetryCount, nativeCurlRetryCount)
    }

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
