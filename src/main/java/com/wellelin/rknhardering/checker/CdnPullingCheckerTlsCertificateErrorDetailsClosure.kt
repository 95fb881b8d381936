/*
 * Returns the trimmed exception message only when the throwable looks like a TLS certificate
 * problem, either by its certificate, path or peer-verification type or by
 * CdnPullingChecker.containsTlsCertificateKeywords on the message. Otherwise, or when there is no
 * message, it returns null.
 */
package com.wellelin.rknhardering.checker

import java.security.cert.CertPathBuilderException
import java.security.cert.CertPathValidatorException
import java.security.cert.CertificateException

import javax.net.ssl.SSLPeerUnverifiedException

internal object CdnPullingCheckerTlsCertificateErrorDetailsClosure : (Throwable) -> String? {
    override fun invoke(cause: Throwable): String? {
        val message = cause.message?.trim() ?: return null
        val looksLikeTlsCertificateError =
            cause is CertPathValidatorException ||
                cause is CertPathBuilderException ||
                cause is CertificateException ||
                cause is SSLPeerUnverifiedException ||
                CdnPullingChecker.containsTlsCertificateKeywords(message)
        return message.takeIf { looksLikeTlsCertificateError }
    }
}
