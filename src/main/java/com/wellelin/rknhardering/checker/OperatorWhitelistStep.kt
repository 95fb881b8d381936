/*
 * Wraps the operator whitelist probe as an argument-less suspend step that calls the probe on each
 * invocation.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.probe.OperatorWhitelistProbe
import com.wellelin.rknhardering.probe.OperatorWhitelistProbeResult

internal class OperatorWhitelistStep : suspend () -> OperatorWhitelistProbeResult {
    override suspend operator fun invoke(): OperatorWhitelistProbeResult = OperatorWhitelistProbe.probe()
}
