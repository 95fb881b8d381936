/*
 * Reads the nested snapshot's country; a null snapshot makes it throw.
 */
package com.wellelin.rknhardering.checker

internal object GeoIpCheckerMergeSnapshotsClosure2 : (GeoIpChecker.ProviderSnapshot) -> String? {
    override fun invoke(it: GeoIpChecker.ProviderSnapshot): String? = it.snapshot!!.country
}
