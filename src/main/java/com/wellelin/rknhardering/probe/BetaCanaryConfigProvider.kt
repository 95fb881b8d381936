package com.wellelin.rknhardering.probe

import org.json.JSONObject

/**
 * The canary server the beta checks probe. No address ships with the app: the endpoint comes from
 * the runtime setting [PROPERTY], a JSON object with BetaCanaryEndpointConfig's field names, and
 * without it the canary reports that no endpoint is configured.
 */
object BetaCanaryConfigProvider {
    const val PROPERTY = "rknhardering.canary.endpoint"

    fun configuredEndpoint(): BetaCanaryEndpointConfig? {
        val json = System.getProperty(PROPERTY)?.takeIf { it.isNotBlank() }?.let(::JSONObject) ?: return null
        fun optInt(name: String) = if (json.has(name)) json.getInt(name) else null
        fun optString(name: String) = if (json.has(name)) json.getString(name) else null
        return BetaCanaryEndpointConfig(
            ipv4Target = optString("ipv4Target"),
            ipv6Target = optString("ipv6Target"),
            httpPort = json.getInt("httpPort"),
            httpsPort = optInt("httpsPort"),
            tcpPort = json.getInt("tcpPort"),
            udpPort = json.getInt("udpPort"),
            dnsPort = json.getInt("dnsPort"),
            dnsZone = json.getString("dnsZone"),
            timeoutMs = json.optInt("timeoutMs", 3000),
            tlsServerName = optString("tlsServerName"),
            tlsSpkiSha256 = optString("tlsSpkiSha256"),
        )
    }
}
