/*
 * Formats one map entry as key, colon, space, value, e.g. "a: b".
 */
package com.wellelin.rknhardering.checker

internal object CdnPullingCheckerBuildFindingsFieldsSummaryClosure1x2 : (Map.Entry<String, String>) -> CharSequence {
    override fun invoke(it: Map.Entry<String, String>): CharSequence =
        "${it.key}: ${it.value}"
}
