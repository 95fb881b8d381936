/*
 * A single stateless String-to-CharSequence function that returns maskIp applied to each value it
 * receives.
 */
package com.wellelin.rknhardering

internal object TunProbeDiagnosticsFormatterAppendTransportDiagnosticsClosure7 : (String) -> CharSequence {
    override fun invoke(value: String): CharSequence = maskIp(value)
}
