/*
 * Reads the nested snapshot's isp, throwing if that snapshot is null.
 */
package com.wellelin.rknhardering.checker

internal object GeoIpCheckerMergeSnapshotsClosure4 : (GeoIpChecker.ProviderSnapshot) -> String? {
    override fun invoke(it: GeoIpChecker.ProviderSnapshot): String? = it.snapshot!!.isp
}
