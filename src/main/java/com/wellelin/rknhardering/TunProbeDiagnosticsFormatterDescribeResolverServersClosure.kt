/*
 * A stateless function object that maps each input string to the maskIp result for that string.
 */
package com.wellelin.rknhardering

internal object TunProbeDiagnosticsFormatterDescribeResolverServersClosure : (String) -> CharSequence {
    override fun invoke(value: String): CharSequence = maskIp(value)
}
