/*
 * Probes a remote canary server over HTTP, optional HTTPS, TCP, UDP and DNS for every target
 * address family and records, per transport, whether the server saw a matching request and a
 * hashed copy of the address it observed. run validates the endpoint config, draws one random run
 * token, and calls each probe through capture, which turns any non-cancellation exception into a
 * FAILED observation. Every probe sends the token and family, checks that the reply echoes schema
 * 1, the same token and the same family, and hashes all addresses with that token through
 * privacyHash. Sockets are registered with the execution context's cancellation signal while in
 * use, and each registration is disposed on exit.
 */
package com.wellelin.rknhardering.probe

import android.content.Context
import android.net.Network
import android.os.Build

import com.wellelin.rknhardering.AppUiSettings
import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.registerDatagramSocket
import com.wellelin.rknhardering.registerSocket
import com.wellelin.rknhardering.rethrowIfCancellation

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.Base64

import javax.net.ssl.SNIHostName
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import org.json.JSONObject

object BetaCanaryClient {

    private const val DNS_CLASS_IN = 1
    private const val DNS_TYPE_TXT = 16
    /**
     * A 16-byte token becomes 32 lowercase hex characters in newRunToken, which also keeps it
     * within the 63-byte DNS label limit.
     */
    private const val TOKEN_BYTES = 16
    /**
     * Cap of 32768 bytes on any HTTP or TCP reply; reaching it fails the probe with an
     * IOException.
     */
    private const val MAX_RESPONSE_BYTES = 32 * 1024
    /**
     * One shared generator supplies run tokens, DNS query ids and the TLS context's randomness.
     */
    private val secureRandom = SecureRandom()

    /**
     * Returns early without touching the network in three cases, checked in this order: no config
     * gives UNAVAILABLE, disabled network requests give DISABLED, and a config whose validated()
     * fails gives FAILED.
     */
    fun run(
        context: Context,
        endpointConfig: BetaCanaryEndpointConfig?,
        executionContext: ScanExecutionContext = ScanExecutionContext.currentOrDefault(),
        network: Network? = null,
        networkRequestsEnabled: Boolean = AppUiSettings.prefs(context)
            .getBoolean("pref_network_requests_enabled", true),
    ): BetaCanaryRunResult {
        if (endpointConfig == null) {
            return BetaCanaryRunResult(
                1,
                status = BetaCanaryStatus.UNAVAILABLE,
                reason = "ENDPOINT_CONFIG_ABSENT",
            )
        }
        if (!networkRequestsEnabled) {
            return BetaCanaryRunResult(
                1,
                status = BetaCanaryStatus.DISABLED,
                reason = "NETWORK_REQUESTS_DISABLED",
            )
        }
        val config = endpointConfig.validated().getOrElse {
            return BetaCanaryRunResult(
                1,
                status = BetaCanaryStatus.FAILED,
                reason = "ENDPOINT_CONFIG_INVALID",
            )
        }

        // Checked before any token is drawn or socket is opened, so a scan that is already
        // cancelled throws here instead of returning a result.
        executionContext.throwIfCancelled()
        val token = newRunToken()
        // Each target yields HTTP, HTTPS only when an HTTPS port is configured, TCP, UDP, DNS and
        // a QUIC entry; with two targets that is up to 12 observations, run one after another on
        // the calling thread.
        val observations = buildList {
            for ((family, target) in config.targets()) {
                add(capture(BetaCanaryTransport.HTTP, family, executionContext) {
                    httpProbe(target, config.httpPort, family, token, config, false, executionContext, network)
                })
                config.httpsPort?.let { port ->
                    add(capture(BetaCanaryTransport.HTTPS, family, executionContext) {
                        httpProbe(target, port, family, token, config, true, executionContext, network)
                    })
                }
                add(capture(BetaCanaryTransport.TCP, family, executionContext) {
                    tcpProbe(target, config.tcpPort, family, token, config.timeoutMs, executionContext, network)
                })
                add(capture(BetaCanaryTransport.UDP, family, executionContext) {
                    udpProbe(target, config.udpPort, family, token, config.timeoutMs, executionContext, network)
                })
                add(capture(BetaCanaryTransport.DNS, family, executionContext) {
                    dnsProbe(target, config.dnsPort, config.dnsZone, family, token, config.timeoutMs, executionContext, network)
                })
                // QUIC is never attempted; it is always reported as UNSUPPORTED with a fixed
                // failure kind.
                add(BetaCanaryObservation(
                    transport = BetaCanaryTransport.QUIC,
                    family = family,
                    status = BetaCanaryStatus.UNSUPPORTED,
                    failureKind = "QUIC_REQUIRES_ABSENT_CRONET_OR_QUIC_DEPENDENCY",
                ))
            }
        }
        // A cancellation arriving after the last probe still throws, so a partial list is never
        // returned as a result.
        executionContext.throwIfCancelled()

        // One AVAILABLE observation on any transport and family makes the whole run AVAILABLE;
        // otherwise, including an empty target list, it is FAILED.
        val status = if (observations.any { it.status == BetaCanaryStatus.AVAILABLE }) {
            BetaCanaryStatus.AVAILABLE
        } else {
            BetaCanaryStatus.FAILED
        }
        // The raw token is not returned, only privacyHash(token, token), so callers can match runs
        // without being able to recompute the other hashes.
        return BetaCanaryRunResult(
            1,
            status = status,
            runTokenHash = privacyHash(token, token),
            boundNetworkHandle = network?.networkHandle,
            observations = observations,
        )
    }

    /**
     * Runs one probe and turns any Exception into a FAILED observation for the given transport and
     * family, except a cancellation, which rethrowIfCancellation lets escape.
     */
    private fun capture(
        transport: BetaCanaryTransport,
        family: BetaCanaryAddressFamily,
        executionContext: ScanExecutionContext,
        block: () -> BetaCanaryObservation,
    ): BetaCanaryObservation = try {
        block()
    } catch (e: Exception) {
        e.rethrowIfCancellation(executionContext)
        BetaCanaryObservation(
            transport = transport,
            family = family,
            status = BetaCanaryStatus.FAILED,
            failureKind = when {
                // The pin exception is searched for through the whole cause chain because a check
                // failing inside the TLS handshake can surface wrapped in another exception.
                e.hasCause<TlsSpkiPinMismatchException>() -> "SPKI_PIN_MISMATCH"
                // Timeouts and permission errors are only recognised as the exception itself;
                // anything else is labelled with its class simple name, capped at 80 characters.
                e is SocketTimeoutException -> "TIMEOUT"
                e is SecurityException -> "PERMISSION_DENIED"
                else -> e.javaClass.simpleName.take(80)
            },
        )
    }

    /**
     * Sends one HTTP/1.1 GET carrying the token and family, plain or over TLS, reads the whole
     * reply until the server closes, and returns the parsed observation with TLS details and the
     * HTTP version from the status line.
     */
    private fun httpProbe(
        address: InetAddress,
        port: Int,
        family: BetaCanaryAddressFamily,
        token: String,
        config: BetaCanaryEndpointConfig,
        tls: Boolean,
        executionContext: ScanExecutionContext,
        network: Network?,
    ): BetaCanaryObservation {
        // connectedSocket has already bound the socket to the network, connected it and set the
        // read timeout.
        val rawSocket = connectedSocket(address, port, config.timeoutMs, executionContext, network)
        // The registration lets cancellation close the raw socket while a connect, handshake or
        // read is blocking.
        val socket = executionContext.cancellationSignal.registerSocket(rawSocket)
        try {
            var tlsVersion: String? = null
            var tlsCipher: String? = null
            var tlsAlpn: String? = null
            var tlsSpki: String? = null
            var tlsChain: List<String> = emptyList()
            // TLS is layered over the already connected socket, so the TCP connection and network
            // binding are shared with the plain path.
            val connection = if (tls) {
                // A missing server name throws IllegalArgumentException from requireNotNull, which
                // capture records as a failure of this transport.
                createTlsSocket(rawSocket, requireNotNull(config.tlsServerName), port, config.tlsSpkiSha256).apply {
                    soTimeout = config.timeoutMs
                    startHandshake()
                    // Only the first peer certificate, the leaf, is used for the pin check and the
                    // reported SPKI value.
                    val leaf = session.peerCertificates.firstOrNull() as? X509Certificate
                        ?: throw IOException("TLS peer certificate unavailable")
                    val spki = spkiPin(leaf)
                    // With a pin configured the leaf key must match it exactly, which is stricter
                    // than the trust manager, where any certificate in the chain may match.
                    config.tlsSpkiSha256?.let { expected ->
                        if (!MessageDigest.isEqual(
                                normalizePin(expected).toByteArray(Charsets.UTF_8),
                                spki.toByteArray(Charsets.UTF_8),
                            )
                        ) {
                            throw TlsSpkiPinMismatchException()
                        }
                    }
                    tlsVersion = session.protocol
                    tlsCipher = session.cipherSuite
                    // The negotiated ALPN protocol is only read on Android Q and later; older
                    // versions report null.
                    tlsAlpn = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) applicationProtocol else null
                    tlsSpki = spki
                    // The chain entries are Base64 SHA-256 digests of each certificate's full DER
                    // encoding, not of its public key, so they differ from the SPKI pin format.
                    tlsChain = session.peerCertificates.mapNotNull { certificate ->
                        (certificate as? X509Certificate)?.let {
                            Base64.getEncoder().encodeToString(
                                MessageDigest.getInstance("SHA-256").digest(it.encoded),
                            )
                        }
                    }
                }
            } else {
                rawSocket
            }

            // The TLS socket is created with autoClose true, so closing it here also closes the
            // raw socket underneath.
            connection.use { stream ->
                val host = config.tlsServerName ?: address.hostAddress.orEmpty()
                // The token is a hex string and the family a wire value, so the query needs no URL
                // encoding.
                val path = "/v1/observe?schema=1&token=$token&family=${family.wireValue}"
                val request = "GET $path HTTP/1.1\r\nHost: $host\r\nAccept: application/json\r\nConnection: close\r\n\r\n"
                stream.outputStream.write(request.toByteArray(Charsets.US_ASCII))
                stream.outputStream.flush()
                // Connection: close makes the server end the stream, which is how readBounded
                // knows the reply is complete.
                val response = readBounded(stream, MAX_RESPONSE_BYTES)
                val split = response.indexOf("\r\n\r\n")
                // The blank line after the headers must be present; everything after it is treated
                // as the JSON body.
                if (split < 0) throw IOException("Malformed HTTP response")
                val statusLine = response.substringBefore("\r\n")
                // Any status other than 200 fails, for example "HTTP/1.1 404 Not Found".
                if (!statusLine.contains(" 200 ")) throw IOException("Canary HTTP status is not 200")
                val jsonText = response.substring(split + 4)
                // The HTTP version taken from the status line, such as "HTTP/1.1", replaces any
                // http_version in the JSON, and the transport set by parseObservation is replaced
                // here as well.
                return parseObservation(JSONObject(jsonText), token, family, if (tls) "https" else "http")
                    .copy(
                        transport = if (tls) BetaCanaryTransport.HTTPS else BetaCanaryTransport.HTTP,
                        clientLocalAddressHash = stream.localAddress?.hostAddress?.let { privacyHash(token, it) },
                        tlsVersion = tlsVersion,
                        tlsCipher = tlsCipher,
                        tlsAlpn = tlsAlpn,
                        certificateSpkiSha256 = tlsSpki,
                        certificateChainSha256 = tlsChain,
                        httpVersion = statusLine.substringBefore(' '),
                    )
            }
        } finally {
            // Both run on every exit path; closing the raw socket again after use is wrapped in
            // runCatching so a second close cannot hide the probe's own result or exception.
            socket.dispose()
            runCatching { rawSocket.close() }
        }
    }

    /**
     * Sends one newline-terminated JSON request over TCP and parses the first reply line as the
     * observation.
     */
    private fun tcpProbe(
        address: InetAddress,
        port: Int,
        family: BetaCanaryAddressFamily,
        token: String,
        timeoutMs: Int,
        executionContext: ScanExecutionContext,
        network: Network?,
    ): BetaCanaryObservation {
        connectedSocket(address, port, timeoutMs, executionContext, network).use { socket ->
            val registration = executionContext.cancellationSignal.registerSocket(socket)
            try {
                val request = JSONObject()
                    .put("schema", 1)
                    .put("token", token)
                    .put("family", family.wireValue)
                    .toString() + "\n"
                socket.outputStream.write(request.toByteArray(Charsets.UTF_8))
                socket.outputStream.flush()
                // The reply ends at the first newline or at end of stream, whichever comes first.
                val response = readLineBounded(socket, MAX_RESPONSE_BYTES)
                return parseObservation(JSONObject(response), token, family, "tcp").copy(
                    transport = BetaCanaryTransport.TCP,
                    clientLocalAddressHash = socket.localAddress?.hostAddress?.let { privacyHash(token, it) },
                )
            } finally {
                registration.dispose()
            }
        }
    }

    /**
     * Sends one JSON datagram and parses a single reply datagram; loss of either one shows up as a
     * receive timeout.
     */
    private fun udpProbe(
        address: InetAddress,
        port: Int,
        family: BetaCanaryAddressFamily,
        token: String,
        timeoutMs: Int,
        executionContext: ScanExecutionContext,
        network: Network?,
    ): BetaCanaryObservation {
        // The socket is created unbound so the network binding and address reuse can be set before
        // bind.
        DatagramSocket(null).use { socket ->
            socket.reuseAddress = false
            // Binding to the Network routes this socket over that network, not over the default
            // one.
            network?.bindSocket(socket)
            // The wildcard address matches the family being probed, and port 0 lets the system
            // choose an ephemeral port.
            socket.bind(
                InetSocketAddress(
                    if (family == BetaCanaryAddressFamily.IPV4) "0.0.0.0" else "::",
                    0,
                ),
            )
            // Connecting restricts received datagrams to the target address and port and fixes the
            // local address read later for the hash.
            socket.connect(address, port)
            socket.soTimeout = timeoutMs
            val registration = executionContext.cancellationSignal.registerDatagramSocket(socket)
            try {
                executionContext.throwIfCancelled()
                val request = JSONObject()
                    .put("schema", 1)
                    .put("token", token)
                    .put("family", family.wireValue)
                    .toString().toByteArray(Charsets.UTF_8)
                socket.send(DatagramPacket(request, request.size))
                // Standard datagram receive drops bytes past the buffer, so a reply longer than 8
                // KiB arrives truncated and then fails as JSON.
                val buffer = ByteArray(8 * 1024)
                val packet = DatagramPacket(buffer, buffer.size)
                socket.receive(packet)
                executionContext.throwIfCancelled()
                // Only the received length is decoded, not the whole 8 KiB buffer.
                val response = String(packet.data, packet.offset, packet.length, Charsets.UTF_8)
                return parseObservation(JSONObject(response), token, family, "udp").copy(
                    transport = BetaCanaryTransport.UDP,
                    clientLocalAddressHash = socket.localAddress?.hostAddress?.let { privacyHash(token, it) },
                )
            } finally {
                registration.dispose()
            }
        }
    }

    /**
     * Asks for a TXT record under a name that carries the run token, sent straight to the canary's
     * DNS port, and expects the answer to carry key=value fields describing the query as the
     * server saw it.
     */
    private fun dnsProbe(
        address: InetAddress,
        port: Int,
        zone: String,
        family: BetaCanaryAddressFamily,
        token: String,
        timeoutMs: Int,
        executionContext: ScanExecutionContext,
        network: Network?,
    ): BetaCanaryObservation {
        // A fresh 12-hex-character label goes in front of the run token and zone, so every query
        // name is unique; for a zone such as "c.example" the name is twelve hex characters, a dot,
        // 32 hex characters, a dot, then "c.example".
        val qname = "${newRunToken().take(12)}.$token.$zone"
        // The query id is between 0 and 65535 and must be echoed by the response, or parsing
        // fails.
        val id = secureRandom.nextInt(65_536)
        val request = buildDnsTxtQuery(id, qname)
        // Set up like the UDP probe, bound to the network and to a wildcard address of the family,
        // except that address reuse is left unchanged.
        DatagramSocket(null).use { socket ->
            network?.bindSocket(socket)
            socket.bind(InetSocketAddress(if (family == BetaCanaryAddressFamily.IPV4) "0.0.0.0" else "::", 0))
            socket.connect(address, port)
            socket.soTimeout = timeoutMs
            val registration = executionContext.cancellationSignal.registerDatagramSocket(socket)
            try {
                socket.send(DatagramPacket(request, request.size))
                val buffer = ByteArray(4 * 1024)
                val packet = DatagramPacket(buffer, buffer.size)
                socket.receive(packet)
                executionContext.throwIfCancelled()
                val records = parseDnsTxtResponse(
                    packet.data.copyOfRange(packet.offset, packet.offset + packet.length),
                    id,
                )
                // The TXT fields are checked in order: schema "1" and matching token, then a src
                // value, then the family; the first failing check names the error.
                if (records["schema"] != "1" || records["token"] != token) {
                    throw IOException("DNS canary schema/token mismatch")
                }
                val source = records["src"] ?: throw IOException("DNS canary source missing")
                if (records["family"] != family.wireValue) {
                    throw IOException("DNS canary family mismatch")
                }
                return BetaCanaryObservation(
                    transport = BetaCanaryTransport.DNS,
                    family = family,
                    status = BetaCanaryStatus.AVAILABLE,
                    observedAddressHash = privacyHash(token, source),
                    clientLocalAddressHash = socket.localAddress?.hostAddress?.let { privacyHash(token, it) },
                    serverInstance = records["server_instance"]?.take(80),
                    serverTimestampSeconds = records["timestamp"]?.toLongOrNull(),
                )
            } finally {
                registration.dispose()
            }
        }
    }

    /**
     * Returns a Socket connected to the address with the read timeout set; on any failure the
     * socket is closed before the exception leaves.
     */
    private fun connectedSocket(
        address: InetAddress,
        port: Int,
        timeoutMs: Int,
        executionContext: ScanExecutionContext,
        network: Network?,
    ): Socket = Socket().also { socket ->
        val registration = executionContext.cancellationSignal.registerSocket(socket)
        try {
            // A cancellation that is already pending stops the probe before the connect is
            // attempted.
            executionContext.throwIfCancelled()
            network?.bindSocket(socket)
            // The connect timeout and the later read timeout use the same value.
            socket.connect(InetSocketAddress(address, port), timeoutMs)
            socket.soTimeout = timeoutMs
        } catch (e: Exception) {
            // The socket is closed before deciding which exception to throw, so a failed connect
            // never leaks it; a cancellation goes out through rethrowIfCancellation, any other
            // error unchanged.
            socket.close()
            e.rethrowIfCancellation(executionContext)
            throw e
        } finally {
            registration.dispose()
        }
    }

    /**
     * Checks the server's JSON echo and builds an AVAILABLE observation from it; callers then
     * replace the transport and add their own fields through copy.
     */
    private fun parseObservation(
        json: JSONObject,
        token: String,
        family: BetaCanaryAddressFamily,
        expectedProtocol: String,
    ): BetaCanaryObservation {
        // A missing schema reads as -1, and missing strings read as empty strings, so an absent
        // field fails these checks like a wrong value.
        if (json.optInt("schema", -1) != 1) throw IOException("Canary schema mismatch")
        if (json.optString("token") != token) throw IOException("Canary token mismatch")
        if (json.optString("family") != family.wireValue) throw IOException("Canary family mismatch")
        if (json.optString("protocol") != expectedProtocol) throw IOException("Canary protocol mismatch")
        // The observed address is the one required content field; it is stored only as a
        // token-keyed hash.
        val observed = json.optString("observed_address").ifBlank { throw IOException("Canary observed address missing") }
        // Optional fields are dropped when blank or negative, for example an ingress_ifindex of
        // -1, and text fields are capped at 80 or 32 characters.
        return BetaCanaryObservation(
            transport = BetaCanaryTransport.TCP,
            family = family,
            status = BetaCanaryStatus.AVAILABLE,
            observedAddressHash = privacyHash(token, observed),
            localDestinationHash = json.optString("local_destination").takeIf { it.isNotBlank() }?.let { privacyHash(token, it) },
            ingressInterfaceIndex = json.optInt("ingress_ifindex", -1).takeIf { it >= 0 },
            serverInstance = json.optString("server_instance").takeIf { it.isNotBlank() }?.take(80),
            serverTimestampSeconds = json.optLong("timestamp", -1L).takeIf { it >= 0L },
            httpVersion = json.optString("http_version").takeIf { it.isNotBlank() }?.take(32),
            serverFingerprintHash = json.optJSONObject("fingerprint")?.toString()?.let { privacyHash(token, it) },
        )
    }

    private data class TlsFacts(
        val version: String,
        val cipher: String,
        val alpn: String?,
        val spki: String,
        val chain: List<String>,
    )

    /**
     * Extends CertificateException so the trust manager can throw it during the handshake, and
     * capture can tell it apart from other failures.
     */
    private class TlsSpkiPinMismatchException : CertificateException("SPKI pin mismatch")

    /**
     * Wraps the connected socket in a TLS client socket that verifies the hostname, sends the
     * server name as SNI and, on Android Q and later, offers only http/1.1 for ALPN.
     */
    private fun createTlsSocket(rawSocket: Socket, serverName: String, port: Int, pin: String?): SSLSocket {
        /**
         * With a pin the socket uses the pinned factory; without one it uses the platform default
         * factory and its normal trust checks only.
         */
        val factory = pin?.let { pinnedSocketFactory(normalizePin(it)) }
            ?: SSLSocketFactory.getDefault() as SSLSocketFactory
        return (factory.createSocket(rawSocket, serverName, port, true) as SSLSocket).apply {
            val params = sslParameters
            // The "HTTPS" algorithm makes the handshake check the certificate's identity against
            // the server name, which pinning alone does not.
            params.endpointIdentificationAlgorithm = "HTTPS"
            params.serverNames = listOf(SNIHostName(serverName))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                params.applicationProtocols = arrayOf("http/1.1")
            }
            sslParameters = params
        }
    }

    /**
     * Builds a TLS socket factory whose trust manager requires both normal platform validation and
     * an SPKI pin match somewhere in the server chain.
     */
    private fun pinnedSocketFactory(expectedPin: String): SSLSocketFactory {
        val trustManager = object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
                throw CertificateException("Client certificate unsupported")
            }

            // The platform trust manager runs first and throws on any chain it does not trust, so
            // a pin match never stands in for normal validation.
            override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
                val serverChain = chain ?: throw CertificateException("Missing server chain")
                // A new default trust manager is obtained each time a server chain is checked,
                // initialised from the system key store.
                val platform = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm())
                    .apply { init(null as KeyStore?) }
                    .trustManagers
                    .filterIsInstance<X509TrustManager>()
                    .first()
                    .also { it.checkServerTrusted(serverChain, authType) }
                // Accepts the chain if any certificate in it, leaf or issuer, has the expected
                // pin; the pins are compared as strings in constant time.
                val accepted = serverChain.any { certificate ->
                    val actual = spkiPin(certificate)
                    MessageDigest.isEqual(
                        expectedPin.toByteArray(Charsets.UTF_8),
                        actual.toByteArray(Charsets.UTF_8),
                    )
                }
                if (!accepted) throw TlsSpkiPinMismatchException()
            }

            // An empty issuer list gives the peer no certificate authority hints; this manager
            // rejects every client check anyway.
            override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
        }
        // Only the trust manager is custom; no key managers are given, so no client certificate is
        // presented.
        return SSLContext.getInstance("TLS").apply {
            init(null, arrayOf<TrustManager>(trustManager), secureRandom)
        }.socketFactory
    }

    /**
     * Produces "sha256/" followed by the Base64 SHA-256 of the certificate's encoded public key;
     * the 32-byte digest gives 44 Base64 characters, 51 in all.
     */
    internal fun spkiPin(certificate: X509Certificate): String {
        val hash = MessageDigest.getInstance("SHA-256").digest(certificate.publicKey.encoded)
        return "sha256/${Base64.getEncoder().encodeToString(hash)}"
    }

    /**
     * Validates a configured pin and returns it trimmed but otherwise unchanged, so it must match
     * the exact Base64 text spkiPin produces.
     */
    private fun normalizePin(pin: String): String {
        val trimmed = pin.trim()
        // The prefix alone is 7 characters, so this length check lets through only pins with at
        // least 4 more.
        if (!trimmed.startsWith("sha256/") || trimmed.length <= 10) throw IllegalArgumentException("Invalid SPKI pin")
        // The decoded bytes are not used; decoding only rejects invalid Base64 with an
        // IllegalArgumentException.
        Base64.getDecoder().decode(trimmed.removePrefix("sha256/"))
        return trimmed
    }

    /**
     * Walks from this throwable through each cause in turn and reports whether any of them is a T,
     * with null giving false.
     */
    private inline fun <reified T : Throwable> Throwable?.hasCause(): Boolean {
        var current: Throwable? = this
        while (current != null) {
            if (current is T) return true
            current = current.cause
        }
        return false
    }

    /**
     * Builds a standard DNS query message: a 12-byte header, then one question for qname with type
     * TXT and class IN.
     */
    private fun buildDnsTxtQuery(id: Int, qname: String): ByteArray {
        val buffer = ByteArrayOutputStream()
        DataOutputStream(buffer).use { output ->
            // Header: id, flags (recursion desired), one question, no other records
            output.writeShort(id)
            output.writeShort(0x0100)
            output.writeShort(1)
            output.writeShort(0)
            output.writeShort(0)
            output.writeShort(0)
            // Each dot-separated label is written as a length byte followed by its bytes, so
            // "ab.cd" becomes 2, a, b, 2, c, d; an empty label, as from a trailing dot, or one
            // over 63 bytes fails require.
            qname.split('.').forEach { label ->
                val bytes = label.toByteArray(Charsets.US_ASCII)
                require(bytes.size in 1..63) { "Invalid DNS label" }
                output.writeByte(bytes.size)
                output.write(bytes)
            }
            // The zero-length root label ends the name.
            output.writeByte(0)
            output.writeShort(DNS_TYPE_TXT)
            output.writeShort(DNS_CLASS_IN)
        }
        return buffer.toByteArray()
    }

    /**
     * Parses a DNS response, skips its questions, and returns the key=value pairs from the first
     * non-empty TXT record of class IN among the answers.
     */
    private fun parseDnsTxtResponse(data: ByteArray, expectedId: Int): Map<String, String> {
        // The response must hold at least the 12-byte header and echo the query's id.
        if (data.size < 12 || data.unsignedShort(0) != expectedId) throw IOException("Malformed DNS response")
        val flags = data.unsignedShort(2)
        // The response bit must be set and the response code in the low four bits must be zero.
        if (flags and 0x8000 == 0 || flags and 0x000f != 0) throw IOException("DNS canary returned an error")
        var position = 12
        val questions = data.unsignedShort(4)
        val answers = data.unsignedShort(6)
        // Each question is its name followed by 4 bytes of type and class.
        repeat(questions) {
            position = skipDnsName(data, position) + 4
            if (position > data.size) throw IOException("Malformed DNS question")
        }
        // Each answer is a name, then 10 fixed bytes, type, class, 4-byte TTL and data length,
        // then the data; non-TXT records are skipped by their length.
        repeat(answers) {
            position = skipDnsName(data, position)
            // Bounds are checked before each read so a short packet fails with an IOException, not
            // an index error.
            if (position + 10 > data.size) throw IOException("Malformed DNS answer")
            val type = data.unsignedShort(position)
            val dnsClass = data.unsignedShort(position + 2)
            val length = data.unsignedShort(position + 8)
            position += 10
            if (position + length > data.size) throw IOException("Malformed DNS rdata")
            if (type == DNS_TYPE_TXT && dnsClass == DNS_CLASS_IN && length > 0) {
                // Only the first character string of the TXT data is read, and its length byte
                // must fit inside the record.
                val txtLength = data[position].toInt() and 0xff
                if (txtLength + 1 > length) throw IOException("Malformed DNS TXT")
                // A text such as "schema=1;token=ab;family=4" becomes three pairs; items with no
                // '=' or a leading '=' are dropped, and a repeated key keeps its last value.
                return String(data, position + 1, txtLength, Charsets.UTF_8)
                    .split(';')
                    .mapNotNull { item ->
                        val separator = item.indexOf('=')
                        if (separator > 0) item.substring(0, separator) to item.substring(separator + 1) else null
                    }
                    .toMap()
            }
            position += length
        }
        throw IOException("DNS TXT answer missing")
    }

    /**
     * Returns the offset just past a DNS name that starts at offset, without following compression
     * pointers.
     */
    private fun skipDnsName(data: ByteArray, offset: Int): Int {
        var position = offset
        while (position < data.size) {
            val length = data[position].toInt() and 0xff
            when {
                length == 0 -> return position + 1
                // A byte with both top bits set starts a two-byte compression pointer, which
                // always ends the name.
                length and 0xc0 == 0xc0 -> {
                    if (position + 1 >= data.size) throw IOException("Malformed DNS compression")
                    return position + 2
                }
                // Other lengths above 63, or a label that runs past the end of the data, are
                // rejected.
                length > 63 || position + 1 + length > data.size -> throw IOException("Malformed DNS name")
                else -> position += 1 + length
            }
        }
        throw IOException("Malformed DNS name")
    }

    /**
     * Reads two bytes as a big-endian unsigned value, so 0x12 and 0x34 give 4660.
     */
    private fun ByteArray.unsignedShort(offset: Int): Int =
        ((this[offset].toInt() and 0xff) shl 8) or (this[offset + 1].toInt() and 0xff)

    /**
     * Reads single bytes until a newline or end of stream; the newline is not included, and the
     * limit counts bytes, not characters.
     */
    private fun readLineBounded(socket: Socket, limit: Int): String {
        val buffer = ByteArrayOutputStream()
        while (buffer.size() < limit) {
            val next = socket.getInputStream().read()
            // End of stream before a newline still returns what was read, leaving JSON parsing to
            // reject a partial line.
            if (next < 0 || next == '\n'.code) return buffer.toString(Charsets.UTF_8.name())
            buffer.write(next)
        }
        throw IOException("Canary response exceeds limit")
    }

    /**
     * Reads until end of stream and decodes the bytes as UTF-8; a reply that reaches the limit
     * fails even if the stream would end right after it.
     */
    private fun readBounded(socket: Socket, limit: Int): String {
        val buffer = ByteArrayOutputStream()
        val chunk = ByteArray(4096)
        while (buffer.size() < limit) {
            // Each read is capped at the space left under the limit, so the buffer never grows
            // past it.
            val read = socket.getInputStream().read(chunk, 0, minOf(chunk.size, limit - buffer.size()))
            if (read < 0) return buffer.toString(Charsets.UTF_8.name())
            buffer.write(chunk, 0, read)
        }
        throw IOException("Canary response exceeds limit")
    }

    /**
     * Returns 16 random bytes as 32 lowercase hex characters, used both as the run token and,
     * shortened, for the DNS query labels.
     */
    internal fun newRunToken(): String {
        val bytes = ByteArray(TOKEN_BYTES)
        secureRandom.nextBytes(bytes)
        return bytes.joinToString(separator = "") { byte -> "%02x".format(byte.toInt() and 0xff) }
    }

    /**
     * Hashes "token:value" with SHA-256 and keeps the first 12 bytes as 24 hex characters, so the
     * same address gives the same hash within one run but different hashes across runs.
     */
    internal fun privacyHash(token: String, value: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest((token + ":" + value).toByteArray(Charsets.UTF_8))
        return digest.take(12).joinToString(separator = "") { byte -> "%02x".format(byte.toInt() and 0xff) }
    }
}
