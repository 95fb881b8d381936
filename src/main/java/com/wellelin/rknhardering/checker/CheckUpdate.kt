package com.wellelin.rknhardering.checker

import androidx.annotation.StringRes
import com.wellelin.rknhardering.model.BetaCheckResult
import com.wellelin.rknhardering.model.CategoryResult
import com.wellelin.rknhardering.model.CdnPullingResult
import com.wellelin.rknhardering.model.DomainReachabilityResult
import com.wellelin.rknhardering.model.IpComparisonResult

/**
 * What the runner reports while a scan goes on: each check's result as soon as it is ready, so
 * that the screen fills in before the verdict.
 */
sealed class CheckUpdate {
    /** A check whose result is a CategoryResult; titleRes names its card. */
    data class CategoryReady(@StringRes val titleRes: Int, val result: CategoryResult) : CheckUpdate()

    data class IpComparisonReady(val result: IpComparisonResult) : CheckUpdate()

    data class CdnPullingReady(val result: CdnPullingResult) : CheckUpdate()

    data class DomainReachabilityReady(val result: DomainReachabilityResult) : CheckUpdate()

    data class BetaChecksReady(val result: BetaCheckResult) : CheckUpdate()
}
