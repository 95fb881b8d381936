/*
 * Groups the process, application and package uids with optional checks of package visibility and
 * process name.
 */
package com.wellelin.rknhardering.checker

internal data class ProcessIdentitySnapshot(
    val uid: Int,
    val applicationUid: Int,
    val packageUid: Int?,
    val packageVisibleForUid: Boolean?,
    val processNameExpected: Boolean?
)
