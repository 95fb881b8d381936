/*
 * Holds, as one immutable value, the identity, profile, storage and namespace readings for a
 * running process, together with an execution context kind and a confidence level.
 */
package com.wellelin.rknhardering.model

/**
 * Only the UID fields, kind and confidence must be given; every other field has a default: null
 * for nullable readings, an empty axis set, or false, so a reading that isn't passed stays null
 * rather than looking like a real value.
 */
data class ExecutionContextFacts(
    val uid: Int,
    val appId: Int,
    val uidDerivedUserId: Int,
    val contextUserId: Int? = null,
    val dataDirUserId: Int? = null,
    val deviceProtectedDataDirUserId: Int? = null,
    val externalStorageUserId: Int? = null,
    val publicIsProfile: Boolean? = null,
    val publicIsManagedProfile: Boolean? = null,
    val hiddenProfileType: String? = null,
    val profileParentUserId: Int? = null,
    val profileGroupId: Int? = null,
    val foregroundUserId: Int? = null,
    val packageUidConsistent: Boolean? = null,
    val sourceDirConsistent: Boolean? = null,
    val publicSourceDirConsistent: Boolean? = null,
    val nativeLibraryDirConsistent: Boolean? = null,
    val publicUserProfileCount: Int? = null,
    val publicCurrentUserInProfiles: Boolean? = null,
    val mountNamespaceId: String? = null,
    val selinuxContext: String? = null,
    val networkNamespaceCookie: ULong? = null,
    val vendorProfileKind: String? = null,
    val virtualizationMismatchAxes: Set<String> = emptySet(),
    val splitOrUpdateLayout: Boolean = false,
    val adoptedOrEmulatedStorage: Boolean = false,
    val kind: ExecutionContextKind,
    val confidence: EvidenceConfidence,
)
