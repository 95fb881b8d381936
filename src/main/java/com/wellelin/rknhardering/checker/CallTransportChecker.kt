/*
 * Runs the call-transport check. check and the probe functions hand their work to closure classes
 * inside coroutineScope. The functions here choose network paths and resolver bindings, order STUN
 * targets, compare a STUN-mapped address with a public IP, and report the outcome. compare marks a
 * result BASELINE when the two addresses match or differ in family, NEEDS_REVIEW when they differ,
 * and ERROR when no public IP came back. noAnswer covers the case where no target answered.
 * reportResults turns only NEEDS_REVIEW results into findings and evidence.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.customcheck.CallTransportConfig
import com.wellelin.rknhardering.model.CallTransportLeakResult
import com.wellelin.rknhardering.model.CallTransportNetworkPath
import com.wellelin.rknhardering.model.CallTransportProbeKind
import com.wellelin.rknhardering.model.CallTransportService
import com.wellelin.rknhardering.model.CallTransportStatus
import com.wellelin.rknhardering.model.EvidenceConfidence
import com.wellelin.rknhardering.model.EvidenceItem
import com.wellelin.rknhardering.model.EvidenceSource
import com.wellelin.rknhardering.model.Finding
import com.wellelin.rknhardering.model.LocalProxyOwner
import com.wellelin.rknhardering.model.StunProbeGroupResult
import com.wellelin.rknhardering.model.StunProbeResult
import com.wellelin.rknhardering.model.StunScope
import com.wellelin.rknhardering.network.DnsResolverConfig
import com.wellelin.rknhardering.network.ResolverBinding
import com.wellelin.rknhardering.probe.LocalSocketListener
import com.wellelin.rknhardering.probe.ProxyEndpoint
import com.wellelin.rknhardering.probe.Socks5UdpAssociateClient
import com.wellelin.rknhardering.probe.StunBindingClient
import com.wellelin.rknhardering.rethrowIfCancellation
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.InetAddress

/**
 * Whether a call's media (UDP, found by STUN) leaves through another address than the rest of the
 * traffic: per network path the STUN-mapped address is compared with the public IP that an
 * IP-echo service sees, and through an open local SOCKS5 proxy the same is done for UDP relayed by
 * it, beside a check that Telegram's data centres answer through it. A differing address is a
 * review sign. The steps are in the CallTransportChecker closures; this object holds the shared
 * parts.
 */
internal object CallTransportChecker {
    /** At most this many of a proxy app's own UDP relays are tried. */
    private const val MAX_REUSABLE_RELAYS = 3

    /** Dependencies to use instead of the real ones; set by tests only. */
    internal var dependenciesOverride: Dependencies? = null

    /** Service-probe order: the built-in targets' own order, then the rest. */
    private val priorityByHost: Map<String, Int> =
        CallTransportTargetCatalog.BUILT_IN.withIndex().associate { (index, target) -> target.host to index }

    /**
     * Each default is a closure class. probeProxyAssistedTelegram uses dependenciesOverride when
     * it is set, and a fresh Dependencies() otherwise.
     */
    class Dependencies(
        val loadCatalog: (Context) -> CallTransportTargetCatalog.Catalog = CallTransportCheckerDependenciesClosure,
        val loadPaths: (Context) -> List<PathDescriptor> = CallTransportCheckerDependenciesClosure2(CallTransportChecker),
        val stunDualStackProbe: (
            CallTransportTargetCatalog.StunTarget,
            DnsResolverConfig,
            ResolverBinding?,
        ) -> StunBindingClient.DualStackBindingResult = CallTransportCheckerDependenciesClosure3,
        val publicIpFetcher: suspend (PathDescriptor, DnsResolverConfig, Int) -> Result<String> = CallTransportCheckerDependenciesClosure4(),
        val findLocalProxyEndpoint: suspend () -> ProxyEndpoint? = CallTransportCheckerDependenciesClosure5(),
        val proxyProbe: suspend (ProxyEndpoint) -> ProxyProbeOutcome = CallTransportCheckerDependenciesClosure6(),
        val proxyUdpStunProbe: suspend (
            Context,
            ProxyEndpoint,
            CallTransportTargetCatalog.StunTarget,
            DnsResolverConfig,
        ) -> Result<StunBindingClient.BindingResult> = CallTransportCheckerDependenciesClosure7(),
    )

    /** A network path to probe; the active path has no network of its own, it is the default route. */
    data class PathDescriptor(
        val path: CallTransportNetworkPath,
        val network: Network? = null,
        val interfaceName: String? = null,
    )

    /**
     * Every field defaults to empty, false or null, so a bare Evaluation() carries no results,
     * findings or review flag.
     */
    data class Evaluation(
        val results: List<CallTransportLeakResult> = emptyList(),
        val stunGroups: List<StunProbeGroupResult> = emptyList(),
        val findings: List<Finding> = emptyList(),
        val evidence: List<EvidenceItem> = emptyList(),
        val needsReview: Boolean = false,
        val performance: CallTransportPerformanceDiagnostics? = null,
    )

    data class StunSweepResult(
        val groupResults: List<StunProbeGroupResult>,
        val scopeTimings: List<StunScopeTiming>,
        val summary: CallTransportLeakResult? = null,
    )

    /**
     * probeStunServiceTargets treats a null target or stunResult as no answer, and then reports
     * lastError's message.
     */
    data class FirstSuccessfulStunProbe(
        val target: CallTransportTargetCatalog.StunTarget? = null,
        val stunResult: StunBindingClient.BindingResult? = null,
        val lastError: Throwable? = null,
    )

    data class TargetProbeCompletion<T>(val target: CallTransportTargetCatalog.StunTarget, val result: Result<T>)

    /** What the local proxy showed: whether Telegram answered through it, where, and the address it leaves from. */
    data class ProxyProbeOutcome(
        val reachable: Boolean,
        val serverHost: String?,
        val serverPort: Int?,
        val directIp: String?,
    )

    /**
     * Only the application context reaches the closure. The whole run is one coroutineScope, so a
     * failing child cancels its siblings and this call waits for all of them.
     */
    suspend fun check(
        context: Context,
        callTransportEnabled: Boolean,
        config: CallTransportConfig,
        resolverConfig: DnsResolverConfig,
        onProgress: suspend (String, String) -> Unit,
    ): Evaluation = coroutineScope(
        CallTransportCheckerCheckClosure2(callTransportEnabled, context.applicationContext, config, resolverConfig, onProgress),
    )

    /** The active path always; the underlying network too when the active one is a VPN. */
    fun loadNetworkPaths(context: Context): List<PathDescriptor> {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        // No active network, or no capabilities for it, counts as not being on a VPN.
        val activeIsVpn = connectivity.activeNetwork?.let(connectivity::getNetworkCapabilities)
            ?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
        val underlying = if (activeIsVpn) {
            // The first network that is not a VPN and has internet capability is taken as the
            // underlying one. With several such networks, the order of allNetworks decides which.
            connectivity.allNetworks.firstOrNull { network ->
                connectivity.getNetworkCapabilities(network)?.let {
                    !it.hasTransport(NetworkCapabilities.TRANSPORT_VPN) && it.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                } == true
            }
        } else {
            null
        }
        // listOfNotNull drops the underlying entry when none was found, so the list holds one or
        // two paths, with the active path first.
        return listOfNotNull(
            PathDescriptor(CallTransportNetworkPath.ACTIVE),
            underlying?.let {
                // The interface name is kept so that fallbackBinding can bind by device name.
                PathDescriptor(CallTransportNetworkPath.UNDERLYING, it, connectivity.getLinkProperties(it)?.interfaceName)
            },
        )
    }

    /**
     * A network handle comes first, then a device binding by interface name. The active path has
     * neither, so it gets null and uses the default route.
     */
    fun primaryBinding(path: PathDescriptor): ResolverBinding? =
        path.network?.let { ResolverBinding.AndroidNetworkBinding(it) } ?: fallbackBinding(path)

    fun fallbackBinding(path: PathDescriptor): ResolverBinding.OsDeviceBinding? =
        path.interfaceName?.let { ResolverBinding.OsDeviceBinding(it) }

    /** IPv4 first; a failed family is taken only when neither succeeded. */
    fun preferSuccessfulBinding(result: StunBindingClient.DualStackBindingResult): Result<StunBindingClient.BindingResult> =
        listOfNotNull(result.ipv4Result, result.ipv6Result).let { results -> results.firstOrNull { it.isSuccess } ?: results.firstOrNull() }
            ?: Result.failure(IOException("The STUN server's address could not be resolved"))

    /** A plain label for progress reports; the card names paths with its own strings. */
    fun labelForPath(path: CallTransportNetworkPath): String = path.name.lowercase().replace('_', ' ')

    fun errorResult(
        service: CallTransportService,
        probeKind: CallTransportProbeKind,
        networkPath: CallTransportNetworkPath,
        errorMessage: String,
    ): CallTransportLeakResult = CallTransportLeakResult(service, probeKind, networkPath, CallTransportStatus.ERROR, error = errorMessage)

    /**
     * distinct keeps the first of each group of equal results, in their original order.
     */
    fun deduplicate(results: List<CallTransportLeakResult>): List<CallTransportLeakResult> = results.distinct()

    /** Only a differing address weighs, as a review sign; the rest is shown in the card's call lines. */
    fun reportResults(results: List<CallTransportLeakResult>, findings: MutableList<Finding>, evidence: MutableList<EvidenceItem>) {
        // The path label comes from labelForPath, e.g. UNDERLYING gives "underlying" and
        // LOCAL_PROXY gives "local proxy".
        results.filter { it.status == CallTransportStatus.NEEDS_REVIEW }.forEach { result ->
            val description = "${result.service} ${result.probeKind} (${labelForPath(result.networkPath)}): " +
                "${result.targetHost}:${result.targetPort} sees ${result.mappedIp}, other traffic leaves from ${result.observedPublicIp}"
            // Each NEEDS_REVIEW result adds exactly one finding and one MEDIUM-confidence evidence
            // item.
            findings += Finding(description, needsReview = true, source = EvidenceSource.CALL_TRANSPORT)
            evidence += EvidenceItem(EvidenceSource.CALL_TRANSPORT, false, EvidenceConfidence.MEDIUM, description)
        }
    }

    /**
     * initialLastError seeds lastError. probeStunServiceTargets passes null, so any error reported
     * there comes from its own probes.
     */
    suspend fun awaitFirstSuccessfulStunProbe(
        targets: List<CallTransportTargetCatalog.StunTarget>,
        initialLastError: Throwable?,
        stunProbe: suspend (CallTransportTargetCatalog.StunTarget) -> Result<StunBindingClient.BindingResult>,
    ): FirstSuccessfulStunProbe = coroutineScope(CallTransportCheckerAwaitFirstSuccessfulStunProbeClosure2(targets, initialLastError, stunProbe))

    /**
     * Like the other coroutineScope wrappers here, this returns only after every child launched by
     * the closure has finished. If one of them fails, the rest are cancelled.
     */
    suspend fun probeStunTargets(
        context: Context,
        resolverConfig: DnsResolverConfig,
        onProgress: (suspend (String, String) -> Unit)?,
    ): List<StunProbeGroupResult> = coroutineScope(CallTransportCheckerProbeStunTargetsClosure2(context, resolverConfig, onProgress))

    suspend fun probeStunScope(
        catalog: CallTransportTargetCatalog.Catalog,
        onProgress: (suspend (String, String) -> Unit)?,
        targetScope: StunScope,
        resolverConfig: DnsResolverConfig,
        activeBinding: ResolverBinding?,
        dependencies: Dependencies,
    ): Pair<StunProbeGroupResult, StunScopeTiming> = coroutineScope(
        CallTransportCheckerProbeStunTargetsDetailedGroupResultsClosure2x1x1x1(
            catalog,
            onProgress,
            targetScope,
            resolverConfig,
            activeBinding,
            dependencies,
        ),
    )

    suspend fun probeScopeTargetsConcurrently(
        scope: StunScope,
        targets: List<CallTransportTargetCatalog.StunTarget>,
        resolverConfig: DnsResolverConfig,
        binding: ResolverBinding?,
        dependencies: Dependencies,
    ): List<StunProbeResult> =
        coroutineScope(CallTransportCheckerProbeScopeTargetsConcurrentlyClosure2(targets, scope, dependencies, resolverConfig, binding))

    /**
     * The first sort key is built from priorityByHost, and two more comparators break ties.
     * sortedWith is stable, so targets that are equal on every key keep their input order.
     */
    fun orderTargetsForServiceProbe(targets: List<CallTransportTargetCatalog.StunTarget>): List<CallTransportTargetCatalog.StunTarget> =
        targets.sortedWith(
            CallTransportCheckerOrderTargetsForServiceProbeInlinedThenByClosure2(
                CallTransportCheckerOrderTargetsForServiceProbeInlinedThenByClosure(
                    CallTransportCheckerOrderTargetsForServiceProbeInlinedCompareByClosure(priorityByHost),
                ),
            ),
        )

    suspend fun probeDirect(
        context: Context,
        resolverConfig: DnsResolverConfig,
        onProgress: (suspend (String, String) -> Unit)?,
        stunGroupsProvider: (suspend () -> List<StunProbeGroupResult>?)?,
        effectiveTimeoutMs: Int,
    ): List<CallTransportLeakResult> = coroutineScope(
        CallTransportCheckerProbeDirectClosure2(context, onProgress, stunGroupsProvider, resolverConfig, effectiveTimeoutMs),
    )

    /** The active path's answer from the STUN sweep already made, in service-probe order. */
    suspend fun buildDirectResultFromSweep(
        stunTargets: List<CallTransportTargetCatalog.StunTarget>,
        path: PathDescriptor,
        groups: List<StunProbeGroupResult>,
        publicIp: suspend () -> Result<String>,
    ): CallTransportLeakResult {
        // Probes from all scope groups are pooled, and only those that responded count.
        val responded = groups.flatMap { it.probes }.filter { it.responded }
        // Takes the responder matching the earliest target in service order by host and port. If
        // no responder matches, the first responder is used. With no responders the result is
        // noAnswer: UNSUPPORTED for an empty target list, NO_SIGNAL otherwise.
        val probe = orderTargetsForServiceProbe(stunTargets)
            .firstNotNullOfOrNull { target -> responded.firstOrNull { it.host == target.host && it.port == target.port } }
            ?: responded.firstOrNull()
            ?: return noAnswer(CallTransportProbeKind.DIRECT_UDP_STUN, path, stunTargets.isEmpty(), null)
        // The IPv4 mapped address is preferred. publicIp() runs only once a probe was picked, so
        // the noAnswer case makes no IP lookup.
        return compare(CallTransportProbeKind.DIRECT_UDP_STUN, path, probe.host, probe.port, probe.mappedIpv4 ?: probe.mappedIpv6!!, publicIp())
    }

    /** The first target that answers over [path], compared with the path's public IP. */
    suspend fun probeStunServiceTargets(
        stunTargets: List<CallTransportTargetCatalog.StunTarget>,
        path: PathDescriptor,
        publicIp: suspend () -> Result<String>,
        stunProbe: suspend (CallTransportTargetCatalog.StunTarget) -> Result<StunBindingClient.BindingResult>,
        probeKind: CallTransportProbeKind = CallTransportProbeKind.DIRECT_UDP_STUN,
    ): CallTransportLeakResult {
        val first = awaitFirstSuccessfulStunProbe(orderTargetsForServiceProbe(stunTargets), null, stunProbe)
        val target = first.target
        val stun = first.stunResult
        // Either value missing means no target answered, and lastError's message becomes the
        // result's error.
        if (target == null || stun == null) return noAnswer(probeKind, path, stunTargets.isEmpty(), first.lastError)
        return compare(probeKind, path, target.host, target.port, stun.mappedIp, publicIp())
    }

    /**
     * The service is always TELEGRAM, and no host, port or addresses are set.
     */
    private fun noAnswer(kind: CallTransportProbeKind, path: PathDescriptor, noTargets: Boolean, error: Throwable?) =
        CallTransportLeakResult(
            CallTransportService.TELEGRAM,
            kind,
            path.path,
            if (noTargets) CallTransportStatus.UNSUPPORTED else CallTransportStatus.NO_SIGNAL,
            error = error?.message,
        )

    /** Addresses of different families cannot be compared, so they count as agreeing. */
    private fun compare(
        kind: CallTransportProbeKind,
        path: PathDescriptor,
        host: String,
        port: Int,
        mappedIp: String,
        publicIp: Result<String>,
    ): CallTransportLeakResult {
        val observed = publicIp.getOrNull()
        val status = when {
            observed == null -> CallTransportStatus.ERROR
            observed == mappedIp || (':' in observed) != (':' in mappedIp) -> CallTransportStatus.BASELINE
            else -> CallTransportStatus.NEEDS_REVIEW
        }
        // The error is the lookup's message, or its class's simple name, and it is null when the
        // lookup succeeded.
        return CallTransportLeakResult(
            CallTransportService.TELEGRAM,
            kind,
            path.path,
            status,
            host,
            port,
            observed,
            mappedIp,
            publicIp.exceptionOrNull()?.let { it.message ?: it.javaClass.simpleName },
        )
    }

    /**
     * Through the local SOCKS5 proxy: whether Telegram's data centres answer, and UDP STUN compared
     * with the address the proxy's traffic leaves from.
     */
    suspend fun probeProxyAssistedTelegram(
        context: Context,
        endpoint: ProxyEndpoint,
        resolverConfig: DnsResolverConfig,
        effectiveTimeoutMs: Int,
    ): List<CallTransportLeakResult> = coroutineScope {
        // When a test has set dependenciesOverride, its functions replace the real proxy probes
        // here.
        val dependencies = dependenciesOverride ?: Dependencies()
        val outcomeDeferred = async(block = CallTransportCheckerProbeProxyAssistedTelegramProxyOutcomeDeferredClosure2x1(dependencies, endpoint))
        val publicIpDeferred = async(
            block = CallTransportCheckerProbeProxyAssistedTelegramProxyPublicIpDeferredClosure2x1(endpoint, effectiveTimeoutMs, resolverConfig),
        )
        // The proxy probe and the IP-echo lookup start together. The UDP STUN task receives both
        // deferreds, and since a Deferred can be awaited any number of times, it and this function
        // can both wait on them.
        val udpStunDeferred = async(
            block = CallTransportCheckerProbeProxyAssistedTelegramUdpStunDeferredClosure2x1(
                dependencies,
                context,
                outcomeDeferred,
                publicIpDeferred,
                endpoint,
                resolverConfig,
            ),
        )
        // A null outcome counts as NO_SIGNAL, with no server host or port.
        val outcome = outcomeDeferred.await()
        val telegram = CallTransportLeakResult(
            CallTransportService.TELEGRAM,
            CallTransportProbeKind.PROXY_ASSISTED_TELEGRAM,
            CallTransportNetworkPath.LOCAL_PROXY,
            if (outcome?.reachable == true) CallTransportStatus.BASELINE else CallTransportStatus.NO_SIGNAL,
            outcome?.serverHost,
            outcome?.serverPort,
            fetchProxyPublicIp(outcomeDeferred, publicIpDeferred),
        )
        // Always two results: data-centre reachability first, then the UDP STUN comparison.
        listOf(telegram, udpStunDeferred.await())
    }

    /**
     * A STUN request through the proxy's UDP ASSOCIATE; when the proxy refuses it, through the
     * proxy app's own UDP relays (its uid's UDP listeners), as calls through it would go.
     */
    suspend fun probeProxyAssistedUdpStun(
        context: Context,
        proxyEndpoint: ProxyEndpoint,
        target: CallTransportTargetCatalog.StunTarget,
        resolverConfig: DnsResolverConfig,
    ): Result<StunBindingClient.BindingResult> = withContext(Dispatchers.IO) {
        // The scan's execution context is read before the blocking socket work. It is passed to
        // each stunThrough, both for the session closure and for rethrowIfCancellation.
        val executionContext = ScanExecutionContext.currentOrDefault()
        val viaAssociate = stunThrough(target, executionContext) { Socks5UdpAssociateClient.open(proxyEndpoint.host, proxyEndpoint.port) }
        // A working UDP ASSOCIATE ends the search, so no listener scan happens.
        if (viaAssociate.isSuccess) return@withContext viaAssociate
        val listeners = LocalSocketListener.readAll()
        // The owner is the uid of the TCP listener on the proxy's port. With no such listener, the
        // ASSOCIATE failure is returned unchanged.
        val ownerUid = listeners.firstOrNull { it.protocol.startsWith("tcp") && it.port == proxyEndpoint.port }?.uid
            ?: return@withContext viaAssociate
        // A null from getPackagesForUid becomes an empty package list.
        val packages = context.packageManager.getPackagesForUid(ownerUid)?.toList().orEmpty()
        // map on a List is eager, so every relay (at most MAX_REUSABLE_RELAYS, 3) is probed before
        // the first success is picked. If none succeeds, the ASSOCIATE failure is returned.
        findReusableProxyUdpRelays(proxyEndpoint, LocalProxyOwner(ownerUid, packages, emptyList()), listeners)
            .map { relay -> stunThrough(target, executionContext) { Socks5UdpAssociateClient.attach(relay) } }
            .firstOrNull { it.isSuccess } ?: viaAssociate
    }

    private fun stunThrough(
        target: CallTransportTargetCatalog.StunTarget,
        executionContext: ScanExecutionContext,
        openSession: () -> Socks5UdpAssociateClient.Session,
    ): Result<StunBindingClient.BindingResult> = try {
        // use closes the session after the binding, whether the binding returned or threw.
        openSession().use { session ->
            Result.success(
                StunBindingClient.bindThrough(
                    target.host,
                    target.port,
                    CallTransportCheckerProbeProxyUdpSessionClosure(session, target, executionContext),
                ),
            )
        }
    } catch (error: Exception) {
        // Cancellation is rethrown; any other error becomes a failed Result, which the caller can
        // pass over or return.
        error.rethrowIfCancellation(executionContext)
        Result.failure(error)
    }

    /** The proxy app's UDP sockets that can relay for others: its uid's, on a local address, not the proxy port itself. */
    fun findReusableProxyUdpRelays(
        proxyEndpoint: ProxyEndpoint,
        proxyOwner: LocalProxyOwner,
        listeners: List<LocalSocketListener>,
    ): List<Socks5UdpAssociateClient.SessionInfo> = listeners
        .filter(CallTransportCheckerFindReusableProxyUdpRelaysClosure)
        .filter(CallTransportCheckerFindReusableProxyUdpRelaysClosure2(proxyOwner))
        .filter(CallTransportCheckerFindReusableProxyUdpRelaysClosure3(proxyEndpoint))
        .filter(CallTransportCheckerFindReusableProxyUdpRelaysClosure4)
        .sortedWith(
            CallTransportCheckerFindReusableProxyUdpRelaysInlinedThenByDescendingClosure(
                CallTransportCheckerFindReusableProxyUdpRelaysInlinedCompareByDescendingClosure(proxyEndpoint),
            ),
        )
        .map(CallTransportCheckerFindReusableProxyUdpRelaysClosure7(proxyEndpoint))
        .distinct()
        .take(MAX_REUSABLE_RELAYS)

    /** Loopback and wildcard listeners can be reached from this app; others cannot be relied on. */
    fun isReusableProxyRelayHost(host: String): Boolean =
        literal(host)?.let { it.isLoopbackAddress || it.isAnyLocalAddress } == true

    /** A wildcard listener is reached at the proxy's own host. */
    fun reusableRelayHost(listenerHost: String, proxyHost: String): String =
        if (literal(listenerHost)?.isAnyLocalAddress == true) proxyHost else listenerHost

    fun normalizeLocalRelayHost(host: String): String =
        host.trim().lowercase().removePrefix("::ffff:").let { if (it == "localhost") "127.0.0.1" else it }

    /**
     * Only strings that start with a digit or contain ':' are parsed, so a name such as
     * "example.org" is not looked up. A string that fails to parse also gives null.
     */
    private fun literal(host: String): InetAddress? =
        normalizeLocalRelayHost(host).takeIf { it.isNotEmpty() && (it[0].isDigit() || ':' in it) }
            ?.let { runCatching { InetAddress.getByName(it) }.getOrNull() }
}

/** The proxy's public IP as the proxy probe saw it, or else as the IP-echo lookup through the proxy did. */
internal suspend fun fetchProxyPublicIp(
    proxyOutcomeDeferred: Deferred<CallTransportChecker.ProxyProbeOutcome?>,
    proxyPublicIpDeferred: Deferred<String?>,
): String? = proxyOutcomeDeferred.await()?.directIp ?: proxyPublicIpDeferred.await()
