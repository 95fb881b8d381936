/*
 * A singleton function object that hands each string to maskIp and returns that result as a
 * CharSequence.
 */
package com.wellelin.rknhardering

internal object TunProbeDiagnosticsFormatterDescribeResolverBootstrapClosure : (String) -> CharSequence {
    override fun invoke(value: String): CharSequence = maskIp(value)
}
