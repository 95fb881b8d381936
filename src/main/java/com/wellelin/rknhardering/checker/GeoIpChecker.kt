package com.wellelin.rknhardering.checker

import android.content.Context
import com.wellelin.rknhardering.R
import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.customcheck.CustomGeoIpProvider
import com.wellelin.rknhardering.customcheck.GeoIpConfig
import com.wellelin.rknhardering.customcheck.mapper.EndpointResponseMapper
import com.wellelin.rknhardering.customcheck.mapper.MappingField
import com.wellelin.rknhardering.model.CategoryResult
import com.wellelin.rknhardering.model.EvidenceConfidence
import com.wellelin.rknhardering.model.EvidenceItem
import com.wellelin.rknhardering.model.EvidenceSource
import com.wellelin.rknhardering.model.Finding
import com.wellelin.rknhardering.model.GeoIpFacts
import com.wellelin.rknhardering.network.DnsResolver
import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.rethrowIfCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.Closeable
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resumeWithException

/**
 * Where the public IP is and who holds it, as five public GeoIP services (and the user's own) see
 * it. The steps are in [GeoIpCheckerCheckClosure2]; this object holds the providers, the merge
 * and the evaluation.
 */
object GeoIpChecker {
    private const val NAME = "GeoIP"
    private const val MAX_ATTEMPTS = 2
    private const val RETRY_DELAY_MS = 500L
    private const val READ_TIMEOUT_MS = 10_000L

    private val baseClient = OkHttpClient()

    /** One service's answer: [snapshot] when it answered, [error] when it did not. */
    internal data class ProviderSnapshot(
        val provider: String,
        val snapshot: GeoSnapshot?,
        val error: String? = null,
    ) {
        val isSuccess: Boolean
            get() = snapshot != null
    }

    /**
     * What one service (or the merge) says about an address. The flags are null when the service
     * does not tell, so that silence does not count as "no" in the merge.
     */
    internal data class GeoSnapshot(
        val ip: String,
        val country: String? = null,
        val countryCode: String? = null,
        val isp: String? = null,
        val org: String? = null,
        val asn: String? = null,
        val isHosting: Boolean? = null,
        val isProxy: Boolean? = null,
    )

    suspend fun check(context: Context, resolverConfig: DnsResolverConfig, config: GeoIpConfig): CategoryResult =
        coroutineScope(GeoIpCheckerCheckClosure2(config, context, resolverConfig))

    internal fun isBuiltinEnabled(config: GeoIpConfig, providerId: String): Boolean =
        providerId !in config.disabledBuiltinProviders

    /** Public services fail now and then; one more attempt after a short pause saves most of those. */
    internal suspend fun fetchWithRetries(block: suspend () -> ProviderSnapshot): ProviderSnapshot {
        var result = block()
        repeat(MAX_ATTEMPTS - 1) {
            if (result.isSuccess) return result
            delay(RETRY_DELAY_MS)
            result = block()
        }
        return result
    }

    /** api.ipapi.is: location, asn and company objects, is_datacenter and the proxy/VPN/Tor flags at the top. */
    internal suspend fun fetchIpapiIs(
        resolverConfig: DnsResolverConfig,
        ip: String? = null,
        connectTimeoutMs: Int,
    ): ProviderSnapshot = fetchProvider(
        "ipapi.is",
        if (ip == null) "https://api.ipapi.is/" else "https://api.ipapi.is/?q=$ip",
        resolverConfig,
        connectTimeoutMs,
    ) { json ->
        val location = json.optJSONObject("location")
        val asn = json.optJSONObject("asn")
        GeoSnapshot(
            ip = json.getString("ip"),
            country = location?.text("country"),
            countryCode = location?.text("country_code"),
            isp = asn?.text("org"),
            org = json.optJSONObject("company")?.text("name"),
            asn = asn?.text("asn")?.let(::normalizeAsn),
            isHosting = json.flag("is_datacenter"),
            isProxy = json.anyFlag("is_proxy", "is_vpn", "is_tor"),
        )
    }

    /** iplocate.io: country fields at the top, asn and company objects, the flags under privacy. */
    internal suspend fun fetchIplocate(
        resolverConfig: DnsResolverConfig,
        ip: String? = null,
        connectTimeoutMs: Int,
    ): ProviderSnapshot = fetchProvider(
        "iplocate.io",
        "https://iplocate.io/api/lookup/${ip.orEmpty()}",
        resolverConfig,
        connectTimeoutMs,
    ) { json ->
        val asn = json.optJSONObject("asn")
        val privacy = json.optJSONObject("privacy")
        GeoSnapshot(
            ip = json.getString("ip"),
            country = json.text("country"),
            countryCode = json.text("country_code"),
            isp = asn?.text("name"),
            org = json.optJSONObject("company")?.text("name"),
            asn = asn?.text("asn")?.let(::normalizeAsn),
            isHosting = privacy?.flag("is_hosting"),
            isProxy = privacy?.anyFlag("is_proxy", "is_vpn", "is_tor"),
        )
    }

    /** api.ipquery.io: isp, location and risk objects; without format=json its own-IP answer is plain text. */
    internal suspend fun fetchIpquery(
        resolverConfig: DnsResolverConfig,
        ip: String? = null,
        connectTimeoutMs: Int,
    ): ProviderSnapshot = fetchProvider(
        "ipquery.io",
        "https://api.ipquery.io/${ip.orEmpty()}?format=json",
        resolverConfig,
        connectTimeoutMs,
    ) { json ->
        val isp = json.optJSONObject("isp")
        val location = json.optJSONObject("location")
        val risk = json.optJSONObject("risk")
        GeoSnapshot(
            ip = json.getString("ip"),
            country = location?.text("country"),
            countryCode = location?.text("country_code"),
            isp = isp?.text("isp"),
            org = isp?.text("org"),
            asn = isp?.text("asn")?.let(::normalizeAsn),
            isHosting = risk?.flag("is_datacenter"),
            isProxy = risk?.anyFlag("is_proxy", "is_vpn", "is_tor"),
        )
    }

    /** iplookup.it and ipbot.com answer with one flat object; see [parseFlat]. */
    internal suspend fun fetchIplookup(
        resolverConfig: DnsResolverConfig,
        ip: String? = null,
        connectTimeoutMs: Int,
    ): ProviderSnapshot = fetchProvider(
        "iplookup.it",
        "https://iplookup.it/json/${ip.orEmpty()}",
        resolverConfig,
        connectTimeoutMs,
        ::parseFlat,
    )

    internal suspend fun fetchIpbot(
        resolverConfig: DnsResolverConfig,
        ip: String? = null,
        connectTimeoutMs: Int,
    ): ProviderSnapshot = fetchProvider(
        "ipbot.com",
        "https://ipbot.com/json/${ip.orEmpty()}",
        resolverConfig,
        connectTimeoutMs,
        ::parseFlat,
    )

    /**
     * A user's service, read through its response mapping. "{ip}" in its URL is the address
     * looked up; a service that reports no IP is taken to describe that address.
     */
    internal suspend fun fetchCustomProvider(
        resolverConfig: DnsResolverConfig,
        ip: String,
        provider: CustomGeoIpProvider,
        timeoutMs: Int,
    ): ProviderSnapshot = try {
        val body = fetchBody(resolverConfig, provider.url.replace("{ip}", ip), timeoutMs)
        val field = { field: MappingField -> EndpointResponseMapper.extractField(body, provider.responseMapping, field) }
        ProviderSnapshot(
            provider.label,
            GeoSnapshot(
                ip = field(MappingField.IP) ?: ip,
                country = field(MappingField.COUNTRY_NAME),
                countryCode = field(MappingField.COUNTRY_CODE)?.uppercase(),
                isp = field(MappingField.ISP),
                org = field(MappingField.ORG),
                asn = field(MappingField.ASN)?.let(::normalizeAsn),
                isHosting = field(MappingField.IS_HOSTING)?.toBooleanStrictOrNull(),
                isProxy = field(MappingField.IS_PROXY)?.toBooleanStrictOrNull(),
            ),
        )
    } catch (error: Exception) {
        rethrowIfCancellation(error)
        ProviderSnapshot(provider.label, null, error.message ?: error.javaClass.simpleName)
    }

    internal suspend fun fetchSpecificIpProviders(
        resolverConfig: DnsResolverConfig,
        ip: String,
        config: GeoIpConfig,
    ): List<ProviderSnapshot> = coroutineScope(GeoIpCheckerFetchSpecificIpProvidersClosure2(config, resolverConfig, ip))

    internal suspend fun fetchCustomProviders(
        resolverConfig: DnsResolverConfig,
        ip: String,
        config: GeoIpConfig,
    ): List<ProviderSnapshot> = coroutineScope(
        GeoIpCheckerFetchCustomProvidersClosure2(config.customProviders.filter { it.enabled }, resolverConfig, ip, config),
    )

    /**
     * One entry per provider, primary order first: a provider's primary answer when it
     * succeeded, else its fallback answer when that did, else whichever exists.
     */
    internal fun mergeProviderLists(primary: List<ProviderSnapshot>, fallback: List<ProviderSnapshot>): List<ProviderSnapshot> =
        (primary + fallback).groupBy { it.provider }.values.map { entries -> entries.firstOrNull { it.isSuccess } ?: entries.first() }

    /**
     * Field by field, the value most answering providers give (case aside); on a tie the detecting
     * provider's value, then the earlier provider's. A flag holds when at least half of the
     * providers that tell say so.
     */
    internal fun mergeSnapshots(detected: ProviderSnapshot, providers: List<ProviderSnapshot>): GeoSnapshot {
        val answered = (listOf(detected) + providers.filterNot { it.provider == detected.provider }).filter { it.isSuccess }
        fun agreed(select: (ProviderSnapshot) -> String?): String? =
            answered.mapNotNull(select).groupBy { it.trim().lowercase() }.values.maxByOrNull { it.size }?.first()
        fun flag(select: (GeoSnapshot) -> Boolean?): Boolean? {
            val told = answered.mapNotNull { select(it.snapshot!!) }
            return if (told.isEmpty()) null else told.count { it } * 2 >= told.size
        }
        return GeoSnapshot(
            ip = agreed(GeoIpCheckerMergeSnapshotsClosure) ?: detected.snapshot!!.ip,
            country = agreed(GeoIpCheckerMergeSnapshotsClosure2),
            countryCode = agreed(GeoIpCheckerMergeSnapshotsClosure3),
            isp = agreed(GeoIpCheckerMergeSnapshotsClosure4),
            org = agreed(GeoIpCheckerMergeSnapshotsClosure5),
            asn = agreed(GeoIpCheckerMergeSnapshotsClosure6),
            isHosting = flag { it.isHosting },
            isProxy = flag { it.isProxy },
        )
    }

    /**
     * A foreign address finds the tunnel; a hosting or proxy-listed address alone asks for review,
     * as home users rarely sit in a data centre but some operators' ranges are listed wrongly.
     */
    internal fun evaluate(context: Context, detectedIpSnapshot: GeoSnapshot, providers: List<ProviderSnapshot>): CategoryResult {
        val facts = GeoIpFacts(
            ip = detectedIpSnapshot.ip,
            country = detectedIpSnapshot.country,
            countryCode = detectedIpSnapshot.countryCode,
            isp = detectedIpSnapshot.isp,
            org = detectedIpSnapshot.org,
            asn = detectedIpSnapshot.asn,
            isHosting = detectedIpSnapshot.isHosting == true,
            isProxy = detectedIpSnapshot.isProxy == true,
        )
        val country = listOfNotNull(facts.country, facts.countryCode).joinToString(" / ").ifEmpty { null }
        val findings = listOf(
            R.string.checker_geo_info_ip to facts.ip,
            R.string.checker_geo_info_country to country,
            R.string.checker_geo_info_isp to facts.isp,
            R.string.checker_geo_info_org to facts.org,
            R.string.checker_geo_info_asn to facts.asn,
        ).mapNotNull { (label, value) ->
            value?.let { Finding("${context.getString(label)}: $it", isInformational = true, source = EvidenceSource.GEO_IP) }
        }.toMutableList()
        val evidence = mutableListOf<EvidenceItem>()
        /** A review signal is a weaker one: it asks for a look rather than finding the tunnel. */
        fun signal(description: String, detected: Boolean, review: Boolean = false) {
            val confidence = if (review) EvidenceConfidence.LOW else EvidenceConfidence.MEDIUM
            findings += Finding(
                description,
                detected = detected && !review,
                needsReview = review,
                source = EvidenceSource.GEO_IP,
                confidence = confidence,
            )
            evidence += EvidenceItem(EvidenceSource.GEO_IP, detected, confidence, description)
        }
        if (facts.countryCode != null) {
            signal(
                context.getString(if (facts.isForeign) R.string.checker_geo_foreign_ip_yes else R.string.checker_geo_foreign_ip_no),
                facts.isForeign,
            )
        }
        if (facts.isHosting) {
            val flaggedBy = providers.filter { it.snapshot?.isHosting == true }.joinToString { it.provider }
            signal("${context.getString(R.string.checker_geo_hosting_prefix)} $flaggedBy", detected = true, review = true)
        }
        if (facts.isProxy) signal(context.getString(R.string.checker_geo_proxy_db), detected = true, review = true)
        return CategoryResult(
            name = NAME,
            detected = facts.isForeign,
            findings = findings,
            needsReview = !facts.isForeign && (facts.isHosting || facts.isProxy),
            evidence = evidence,
            geoFacts = facts,
        )
    }

    /** Each provider's failure is listed under the message, so the user sees why none answered. */
    internal fun noProviderResult(message: String, providers: List<ProviderSnapshot>): CategoryResult = CategoryResult(
        name = NAME,
        detected = false,
        findings = listOf(Finding(message, isError = true)) +
            providers.map { Finding("${it.provider}: ${it.error}", isError = true) },
    )

    internal fun errorResult(message: String): CategoryResult =
        CategoryResult(name = NAME, detected = false, findings = listOf(Finding(message, isError = true)))

    /** Flat answers: ip, country, country_code, isp, org, asn and the hosting and proxy flags at the top. */
    private fun parseFlat(json: JSONObject) = GeoSnapshot(
        ip = json.getString("ip"),
        country = json.text("country"),
        countryCode = json.text("country_code"),
        isp = json.text("isp"),
        org = json.text("org"),
        asn = json.text("asn")?.let(::normalizeAsn),
        isHosting = json.flag("hosting"),
        isProxy = json.flag("proxy"),
    )

    private suspend fun fetchProvider(
        provider: String,
        url: String,
        resolverConfig: DnsResolverConfig,
        connectTimeoutMs: Int,
        parse: (JSONObject) -> GeoSnapshot,
    ): ProviderSnapshot = try {
        val snapshot = parse(JSONObject(fetchBody(resolverConfig, url, connectTimeoutMs)))
        ProviderSnapshot(provider, snapshot.copy(countryCode = snapshot.countryCode?.uppercase()))
    } catch (error: Exception) {
        rethrowIfCancellation(error)
        ProviderSnapshot(provider, null, error.message ?: error.javaClass.simpleName)
    }

    /**
     * GETs [url] with the scan's resolver. Stopping the scan, or cancelling the coroutine, cancels
     * the call, so a stopped scan does not wait out the timeouts.
     */
    private suspend fun fetchBody(resolverConfig: DnsResolverConfig, url: String, connectTimeoutMs: Int): String {
        val client = baseClient.newBuilder()
            .dns(DnsResolver(resolverConfig))
            .connectTimeout(connectTimeoutMs.toLong(), TimeUnit.MILLISECONDS)
            .readTimeout(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS)
            .build()
        val call = client.newCall(Request.Builder().url(url).header("Accept", "application/json").build())
        val registration = ScanExecutionContext.currentOrDefault().cancellationSignal.register(Closeable { call.cancel() })
        try {
            return suspendCancellableCoroutine { continuation ->
                continuation.invokeOnCancellation { call.cancel() }
                call.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) = continuation.resumeWithException(e)

                    // The body is read here, inside resumeWith: an error thrown out of onResponse
                    // would be logged by OkHttp and leave the coroutine waiting.
                    override fun onResponse(call: Call, response: Response) = continuation.resumeWith(
                        runCatching {
                            response.use {
                                if (!it.isSuccessful) throw IOException("HTTP ${it.code}")
                                it.body!!.string()
                            }
                        },
                    )
                })
            }
        } finally {
            registration.dispose()
        }
    }

    /** "AS13335", "13335" and "AS13335 Cloudflare" all become "AS13335". */
    private fun normalizeAsn(raw: String): String =
        Regex("""^(?:AS)?(\d+)""", RegexOption.IGNORE_CASE).find(raw.trim())?.let { "AS${it.groupValues[1]}" } ?: raw.trim()

    private fun JSONObject.text(key: String): String? =
        if (isNull(key)) null else optString(key).trim().takeIf { it.isNotEmpty() }

    private fun JSONObject.flag(key: String): Boolean? = if (has(key) && !isNull(key)) optBoolean(key) else null

    private fun JSONObject.anyFlag(vararg keys: String): Boolean? =
        keys.mapNotNull { flag(it) }.takeIf { it.isNotEmpty() }?.any { it }
}
