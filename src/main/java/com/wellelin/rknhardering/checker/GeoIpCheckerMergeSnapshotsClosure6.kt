/*
 * Reads the nested snapshot's asn, throwing if that snapshot is null.
 */
package com.wellelin.rknhardering.checker

internal object GeoIpCheckerMergeSnapshotsClosure6 : (GeoIpChecker.ProviderSnapshot) -> String? {
    override fun invoke(it: GeoIpChecker.ProviderSnapshot): String? = it.snapshot!!.asn
}
