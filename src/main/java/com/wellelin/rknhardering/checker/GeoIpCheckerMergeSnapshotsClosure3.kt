/*
 * Reads the nested snapshot's countryCode; a null snapshot makes it throw.
 */
package com.wellelin.rknhardering.checker

internal object GeoIpCheckerMergeSnapshotsClosure3 : (GeoIpChecker.ProviderSnapshot) -> String? {
    override fun invoke(it: GeoIpChecker.ProviderSnapshot): String? = it.snapshot!!.countryCode
}
