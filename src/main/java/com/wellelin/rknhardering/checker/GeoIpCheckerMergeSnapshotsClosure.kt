/*
 * Reads the nested snapshot's ip, throwing if that snapshot is null.
 */
package com.wellelin.rknhardering.checker

internal object GeoIpCheckerMergeSnapshotsClosure : (GeoIpChecker.ProviderSnapshot) -> String? {
    override fun invoke(it: GeoIpChecker.ProviderSnapshot): String? = it.snapshot!!.ip
}
