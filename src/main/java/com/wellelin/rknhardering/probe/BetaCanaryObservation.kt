/*
 * Holds one canary observation: its transport, address family and status, plus optional hashes,
 * TLS, HTTP and server details that default to absent.
 */
package com.wellelin.rknhardering.probe

/**
 * Only the first three fields are required, and the certificate chain defaults to an empty list
 * instead of null, so a failure can carry just failureKind.
 */
data class BetaCanaryObservation(
    val transport: BetaCanaryTransport,
    val family: BetaCanaryAddressFamily,
    val status: BetaCanaryStatus,
    val observedAddressHash: String? = null,
    val clientLocalAddressHash: String? = null,
    val localDestinationHash: String? = null,
    val ingressInterfaceIndex: Int? = null,
    val serverInstance: String? = null,
    val serverTimestampSeconds: Long? = null,
    val tlsVersion: String? = null,
    val tlsCipher: String? = null,
    val tlsAlpn: String? = null,
    val certificateSpkiSha256: String? = null,
    val certificateChainSha256: List<String> = emptyList(),
    val httpVersion: String? = null,
    val serverFingerprintHash: String? = null,
    val failureKind: String? = null,
)
