/*
 * Holds one snapshot of the running process's identity and surroundings: uid, user and profile
 * facts, storage paths, application path identities, mount namespace and SELinux context.
 */
package com.wellelin.rknhardering.checker

/**
 * Only the last two fields default to null and may be omitted; every other field, nullable or not,
 * must be passed.
 */
data class ExecutionContextSnapshot(
    val uid: Int,
    val contextUserId: Int?,
    val dataDir: String?,
    val deviceProtectedDataDir: String?,
    val externalStorageDir: String?,
    val publicIsProfile: Boolean?,
    val publicIsManagedProfile: Boolean?,
    val publicUserProfileCount: Int?,
    val publicCurrentUserInProfiles: Boolean?,
    val headlessSystemUserMode: Boolean,
    val packageUid: Int?,
    val contextApplication: ApplicationPathIdentity,
    val packageApplication: ApplicationPathIdentity?,
    val mountNamespaceId: String?,
    val selinuxContext: String?,
    val profileParentUserId: Int? = null,
    val foregroundUserId: Int? = null
)
