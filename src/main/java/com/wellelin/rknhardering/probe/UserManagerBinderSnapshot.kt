/*
 * Groups the three separately reported results that inspect gathers for one user.
 */
package com.wellelin.rknhardering.probe

data class UserManagerBinderSnapshot(
    val profileType: HiddenCallResult<String?>,
    val profileParentUserId: HiddenCallResult<Int?>,
    val foregroundUserId: HiddenCallResult<Int>,
)
