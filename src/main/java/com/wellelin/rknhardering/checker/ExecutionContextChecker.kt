/*
 * Works out which Android user or profile the app runs in, and whether it seems to run inside an
 * app-virtualization container, then turns that verdict into a BetaObservation. check reads a
 * snapshot from Context, PackageManager and UserManager, can add data from a binder probe, picks
 * where the hidden profile type comes from, and passes everything to evaluate. evaluate gets user
 * ids from the uid and from storage paths, and compares the context's application paths with the
 * PackageManager's. It counts independent identity mismatches, classifies the kind, and builds
 * both the facts record and the observation. evaluate and classify take plain values, so they can
 * be called with a prepared snapshot.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.UserManager
import android.system.Os
import com.wellelin.rknhardering.R
import com.wellelin.rknhardering.model.BetaObservation
import com.wellelin.rknhardering.model.BetaSuppressionRuleId
import com.wellelin.rknhardering.model.DetectionDomain
import com.wellelin.rknhardering.model.EvidenceConfidence
import com.wellelin.rknhardering.model.EvidenceSource
import com.wellelin.rknhardering.model.ExecutionContextFacts
import com.wellelin.rknhardering.model.ExecutionContextKind
import com.wellelin.rknhardering.model.ObservationAuthority
import com.wellelin.rknhardering.model.ObservationPolarity
import com.wellelin.rknhardering.model.ProbeAvailability
import com.wellelin.rknhardering.probe.HiddenAndroidApiBridge
import com.wellelin.rknhardering.probe.HiddenCallResult
import com.wellelin.rknhardering.probe.UserManagerBinderProbe
import java.io.File

object ExecutionContextChecker {

    private const val MANAGED_PROFILE = "android.os.usertype.profile.MANAGED"
    private const val PRIVATE_PROFILE = "android.os.usertype.profile.PRIVATE"
    private const val CLONE_PROFILE = "android.os.usertype.profile.CLONE"
    private const val SECONDARY_USER = "android.os.usertype.full.SECONDARY"
    /**
     * Android uids encode userId * 100000 + appId, so uid 1010123 gives user 10 and appId 10123;
     * dividing gives the user and the remainder gives the app id.
     */
    private const val PER_USER_RANGE = 100000

    /**
     * The lookup function is only a fallback: it is called only when hidden APIs are enabled, a
     * UserManager exists, and the binder probe gave no profile type.
     */
    fun check(
        context: Context,
        networkEpochId: String?,
        observedAtElapsedMs: Long,
        hiddenApiEnabled: Boolean = true,
        hiddenProfileTypeLookup: (UserManager) -> HiddenCallResult<String?> =
            HiddenAndroidApiBridge::currentProfileType
    ): ExecutionContextCheckResult {
        val userManager = context.getSystemService(UserManager::class.java)
        val snapshot = collectSnapshot(context, userManager)
        // The probe is asked about the user id taken from this process's own uid; when hidden APIs
        // are off it becomes Skipped, so no later step can use its data.
        val binderSnapshot = if (hiddenApiEnabled) {
            UserManagerBinderProbe.inspect(android.os.Process.myUid() / PER_USER_RANGE)
        } else {
            HiddenCallResult.Skipped("Disabled by setting")
        }
        // Parent and foreground user ids are filled only when both the whole probe and that field
        // are Success; any other outcome leaves them null in the snapshot.
        val enrichedSnapshot = snapshot.copy(
            profileParentUserId = (binderSnapshot as? HiddenCallResult.Success)?.value?.profileParentUserId?.let {
                (it as? HiddenCallResult.Success)?.value
            },
            foregroundUserId = (binderSnapshot as? HiddenCallResult.Success)?.value?.foregroundUserId?.let {
                (it as? HiddenCallResult.Success)?.value
            }
        )
        // Order of precedence: the disabled setting wins, then a missing UserManager, then a
        // profile type from a successful binder probe, and only then the lookup function.
        val hiddenProfileResult = when {
            !hiddenApiEnabled -> HiddenCallResult.Skipped("Disabled by setting")
            userManager == null -> HiddenCallResult.Unavailable("UserManager unavailable")
            else -> {
                val fromBinder = (binderSnapshot as? HiddenCallResult.Success)?.value?.profileType
                if (fromBinder != null) fromBinder else hiddenProfileTypeLookup(userManager)
            }
        }
        return evaluate(
            context = context,
            snapshot = enrichedSnapshot,
            hidden = hiddenProfileResult,
            networkEpochId = networkEpochId,
            observedAtElapsedMs = observedAtElapsedMs
        )
    }

    /**
     * Uses only the snapshot and the hidden result, with no system calls apart from string lookups
     * on the context.
     */
    internal fun evaluate(
        context: Context,
        snapshot: ExecutionContextSnapshot,
        hidden: HiddenCallResult<String?>,
        networkEpochId: String?,
        observedAtElapsedMs: Long
    ): ExecutionContextCheckResult {
        val userId = snapshot.uid / PER_USER_RANGE
        // The value is non-null only for a Success that carries a non-null string; every failure
        // or skip leaves the profile type unknown.
        val hiddenProfileType = (hidden as? HiddenCallResult.Success<String>)?.value
        // Null when PackageManager gave no ApplicationInfo, so an unknown package uid never counts
        // as a mismatch axis.
        val packageUidMatches = snapshot.packageUid?.let { packageUid -> packageUid == snapshot.uid }
        // Each path gives a user id only when it matches a known per-user layout, for example
        // /data/user/10/pkg gives 10.
        val dataDirUserId = parseUserId(snapshot.dataDir)
        val deviceProtectedUserId = parseUserId(snapshot.deviceProtectedDataDir)
        val externalStorageUserId = parseUserId(snapshot.externalStorageDir)
        // Each comparison is true, false, or null when either side is missing or blank; only false
        // counts as a path mismatch.
        val packageSourceDirMatches = comparePaths(
            snapshot.contextApplication.sourceDir,
            snapshot.packageApplication?.sourceDir
        )
        val packagePublicSourceDirMatches = comparePaths(
            snapshot.contextApplication.publicSourceDir,
            snapshot.packageApplication?.publicSourceDir
        )
        val packageNativeLibraryDirMatches = comparePaths(
            snapshot.contextApplication.nativeLibraryDir,
            snapshot.packageApplication?.nativeLibraryDir
        )
        // A split APK on either side, or what looks like an in-place update, can move paths
        // legitimately, so this flag later excuses path mismatches.
        val hasSplitOrUpdateLayout =
            snapshot.contextApplication.splitSourceDirs.isNotEmpty() ||
                snapshot.packageApplication?.splitSourceDirs?.isNotEmpty() == true ||
                looksLikePackageUpdateTransition(
                    contextApplication = snapshot.contextApplication,
                    packageApplication = snapshot.packageApplication,
                    packageUidMatches = snapshot.packageUid?.let { it == snapshot.uid }
                )
        // Includes /storage/emulated paths and is only reported in the facts; the suppression
        // logic uses the narrower flag below.
        val hasAdoptedStorage = listOfNotNull(
            snapshot.dataDir,
            snapshot.deviceProtectedDataDir,
            snapshot.externalStorageDir,
            snapshot.contextApplication.sourceDir,
            snapshot.contextApplication.publicSourceDir,
            snapshot.contextApplication.nativeLibraryDir
        ).any { isAdoptedOrEmulatedPath(it) }
        // Looks only for /mnt/expand application paths, on both the context side and the
        // PackageManager side.
        val hasAdoptedApplicationPaths = listOfNotNull(
            snapshot.contextApplication.sourceDir,
            snapshot.contextApplication.publicSourceDir,
            snapshot.contextApplication.nativeLibraryDir,
            snapshot.packageApplication?.sourceDir,
            snapshot.packageApplication?.publicSourceDir,
            snapshot.packageApplication?.nativeLibraryDir
        ).any { isAdoptedApplicationPath(it) }
        // Needs at least two parsed storage user ids before any mismatch is reported; see
        // storageUserMismatch.
        val mismatchedStorageUser = storageUserMismatch(
            userId = userId,
            userIds = listOfNotNull(dataDirUserId, deviceProtectedUserId, externalStorageUserId)
        )
        val hasPackagePathMismatch = listOf(
            packageSourceDirMatches,
            packagePublicSourceDirMatches,
            packageNativeLibraryDirMatches
        ).any { it == false }
        // A path mismatch is excused when split/update layouts or adopted storage could explain
        // it; it is then left out of the axes but still drives suppressions.
        val ignorePackagePathMismatch = hasPackagePathMismatch &&
            (hasSplitOrUpdateLayout || hasAdoptedApplicationPaths)
        // At most three axes, each standing for a separate line of evidence; their count decides
        // the virtualization override below.
        val mismatchAxes = buildSet {
            if (packageUidMatches == false) add(MISMATCH_PACKAGE_UID)
            if (mismatchedStorageUser) add(MISMATCH_STORAGE_USER)
            if (hasPackagePathMismatch && !ignorePackagePathMismatch) add(MISMATCH_APPLICATION_PATHS)
        }
        // Declared var because mismatch evidence can override the user-manager classification.
        var kind = classify(
            userId = userId,
            hiddenProfileType = hiddenProfileType,
            publicIsProfile = snapshot.publicIsProfile,
            publicIsManagedProfile = snapshot.publicIsManagedProfile,
            headlessSystemUserMode = snapshot.headlessSystemUserMode
        )
        // Several independent identity mismatches in an ordinary user context indicate an app virtualization container.
        if (kind in setOf(ExecutionContextKind.UNKNOWN, ExecutionContextKind.MAIN_USER) &&
            mismatchAxes.size >= 2
        ) {
            // Example: uid 10123 (user 0) but package uid 10456, and data dir /data/user/0 with
            // external storage /storage/emulated/5; that gives two axes, so MAIN_USER becomes
            // VIRTUALIZED_APP. Profile kinds are never overridden.
            kind = ExecutionContextKind.VIRTUALIZED_APP
        }
        // The split and adopted rules are left out for virtualized results, and both can be added
        // together when both layouts are present; the headless guard depends only on the user id.
        val suppressionRules = buildList {
            if (kind != ExecutionContextKind.VIRTUALIZED_APP && hasPackagePathMismatch && hasSplitOrUpdateLayout) {
                add(BetaSuppressionRuleId.SPLIT_APK_OR_UPDATE_LAYOUT)
            }
            if (kind != ExecutionContextKind.VIRTUALIZED_APP && hasPackagePathMismatch && hasAdoptedApplicationPaths) {
                add(BetaSuppressionRuleId.ADOPTED_OR_EMULATED_STORAGE)
            }
            if (snapshot.headlessSystemUserMode && userId != 0) {
                add(BetaSuppressionRuleId.HEADLESS_SYSTEM_USER_GUARD)
            }
        }
        // Virtualization and a known hidden profile type rank HIGH, a public profile flag ranks
        // MEDIUM, and everything else ranks LOW.
        val evidenceConfidence = when {
            kind == ExecutionContextKind.VIRTUALIZED_APP -> EvidenceConfidence.HIGH
            hiddenProfileType != null -> EvidenceConfidence.HIGH
            snapshot.publicIsManagedProfile == true || snapshot.publicIsProfile == true -> EvidenceConfidence.MEDIUM
            else -> EvidenceConfidence.LOW
        }
        // The facts keep the raw inputs and every intermediate comparison, including nulls, so a
        // verdict can be traced back to what was observed.
        val facts = ExecutionContextFacts(
            uid = snapshot.uid,
            appId = snapshot.uid % PER_USER_RANGE,
            uidDerivedUserId = userId,
            contextUserId = snapshot.contextUserId,
            dataDirUserId = dataDirUserId,
            deviceProtectedDataDirUserId = deviceProtectedUserId,
            externalStorageUserId = externalStorageUserId,
            publicIsProfile = snapshot.publicIsProfile,
            publicIsManagedProfile = snapshot.publicIsManagedProfile,
            hiddenProfileType = hiddenProfileType,
            profileParentUserId = snapshot.profileParentUserId,
            foregroundUserId = snapshot.foregroundUserId,
            packageUidConsistent = packageUidMatches,
            sourceDirConsistent = packageSourceDirMatches,
            publicSourceDirConsistent = packagePublicSourceDirMatches,
            nativeLibraryDirConsistent = packageNativeLibraryDirMatches,
            publicUserProfileCount = snapshot.publicUserProfileCount,
            publicCurrentUserInProfiles = snapshot.publicCurrentUserInProfiles,
            mountNamespaceId = snapshot.mountNamespaceId,
            selinuxContext = snapshot.selinuxContext,
            virtualizationMismatchAxes = mismatchAxes,
            splitOrUpdateLayout = hasSplitOrUpdateLayout,
            adoptedOrEmulatedStorage = hasAdoptedStorage,
            kind = kind,
            confidence = evidenceConfidence
        )
        // Main-user and unknown results count as an authoritative negative; every profile or
        // virtualized kind gives a positive observation.
        val isNonMissing = kind in setOf(ExecutionContextKind.MAIN_USER, ExecutionContextKind.UNKNOWN)
        // Each kind has its own string resource; main-user and unknown share the generic "checked"
        // text.
        val summary = when (kind) {
            ExecutionContextKind.SECONDARY_USER -> context.getString(R.string.beta_profile_secondary)
            ExecutionContextKind.PRIVATE_PROFILE -> context.getString(R.string.beta_profile_private)
            ExecutionContextKind.MANAGED_PROFILE -> context.getString(R.string.beta_profile_managed)
            ExecutionContextKind.CLONE_PROFILE -> context.getString(R.string.beta_profile_clone)
            ExecutionContextKind.UNKNOWN_PROFILE -> context.getString(R.string.beta_profile_unknown)
            ExecutionContextKind.VIRTUALIZED_APP -> context.getString(R.string.beta_profile_virtualized)
            else -> context.getString(R.string.beta_profile_checked)
        }
        // A virtualized verdict moves the check id, source, independence group and detection
        // domain from user-profile values to sandbox-identity values.
        val observation = BetaObservation(
            checkId = if (kind == ExecutionContextKind.VIRTUALIZED_APP) "beta.sandbox_identity.filesystem" else "beta.user_profile",
            source = if (kind == ExecutionContextKind.VIRTUALIZED_APP) EvidenceSource.BETA_SANDBOX_IDENTITY else EvidenceSource.BETA_USER_PROFILE,
            availability = ProbeAvailability.AVAILABLE,
            polarity = if (isNonMissing) ObservationPolarity.AUTHORITATIVE_NEGATIVE else ObservationPolarity.POSITIVE,
            authority = if (kind == ExecutionContextKind.VIRTUALIZED_APP) {
                // The virtualized verdict comes from combining mismatch axes, so it is labelled
                // heuristic even when a hidden profile type is known.
                ObservationAuthority.HEURISTIC
            } else if (hiddenProfileType != null) {
                // Hidden-API authority is claimed only when a profile type was actually read;
                // otherwise the verdict rests on public UserManager flags.
                ObservationAuthority.HIDDEN_ANDROID_API
            } else {
                ObservationAuthority.PUBLIC_ANDROID_API
            },
            confidence = evidenceConfidence,
            independenceGroup = if (kind == ExecutionContextKind.VIRTUALIZED_APP) "filesystem_identity" else "android_user_manager",
            detectionDomain = if (kind == ExecutionContextKind.VIRTUALIZED_APP) DetectionDomain.APP_VIRTUALIZATION else DetectionDomain.ISOLATED_PROFILE,
            facts = mapOf(
                "summary" to summary,
                "kind" to kind.name,
                "mismatch_axes" to mismatchAxes.sorted().joinToString(",")
            ),
            suppressions = suppressionRules,
            observedAtElapsedMs = observedAtElapsedMs,
            networkEpochId = networkEpochId
        )
        // hiddenAvailability reflects only the profile-type result, not the binder probe's overall
        // outcome.
        return ExecutionContextCheckResult(
            facts = facts,
            observation = observation,
            hiddenAvailability = hidden.toAvailability()
        )
    }

    /**
     * Every call that can throw is wrapped in runCatching, so a failing API leaves its field null
     * instead of stopping the check; contextUserId is always null here.
     */
    private fun collectSnapshot(context: Context, userManager: UserManager?): ExecutionContextSnapshot {
        val currentPackage = runCatching {
            context.packageManager.getApplicationInfo(context.packageName, 0)
        }.getOrNull()
        // Null when there is no UserManager or the call throws, which in turn leaves the profile
        // count and membership null.
        val profiles = userManager?.let { manager -> runCatching { manager.userProfiles }.getOrNull() }
        val deviceProtectedDataDir = runCatching {
            context.createDeviceProtectedStorageContext().applicationInfo.dataDir
        }.getOrNull()
        val externalFilesDir = runCatching { context.getExternalFilesDir(null)?.absolutePath }.getOrNull()
        return ExecutionContextSnapshot(
            uid = android.os.Process.myUid(),
            contextUserId = null,
            dataDir = context.applicationInfo.dataDir,
            deviceProtectedDataDir = deviceProtectedDataDir,
            externalStorageDir = externalFilesDir,
            publicIsProfile = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // UserManager.isProfile exists only from API 33, so older devices report null,
                // which means unknown.
                userManager?.let { manager -> runCatching { manager.isProfile }.getOrNull() }
            } else {
                null
            },
            publicIsManagedProfile = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Read only from Android R upward here; below that it stays null, so classify
                // cannot rely on it.
                userManager?.let { manager -> runCatching { manager.isManagedProfile }.getOrNull() }
            } else {
                null
            },
            publicUserProfileCount = profiles?.size,
            publicCurrentUserInProfiles = profiles?.contains(android.os.Process.myUserHandle()),
            headlessSystemUserMode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Any failure counts as non-headless, which lets classify treat a nonzero user id
                // as a secondary user.
                runCatching { UserManager.isHeadlessSystemUserMode() }.getOrDefault(false)
            } else {
                false
            },
            packageUid = currentPackage?.uid,
            contextApplication = context.applicationInfo.toPathIdentity(),
            packageApplication = currentPackage?.toPathIdentity(),
            mountNamespaceId = runCatching { Os.readlink("/proc/self/ns/mnt") }.getOrNull(),
            selinuxContext = readFirstLine("/proc/self/attr/current")
        )
    }

    /**
     * Branch order decides the result: hidden private type first, then managed from either source,
     * clone, secondary, any public profile flag, and finally the uid user id. Example: hidden type
     * null, both public flags false, user 10, not headless gives SECONDARY_USER; if either flag is
     * null it gives UNKNOWN; in headless mode any user id gives MAIN_USER.
     */
    internal fun classify(
        userId: Int,
        hiddenProfileType: String?,
        publicIsProfile: Boolean?,
        publicIsManagedProfile: Boolean?,
        headlessSystemUserMode: Boolean
    ): ExecutionContextKind {
        return when {
            hiddenProfileType == PRIVATE_PROFILE -> ExecutionContextKind.PRIVATE_PROFILE
            publicIsManagedProfile == true || hiddenProfileType == MANAGED_PROFILE -> ExecutionContextKind.MANAGED_PROFILE
            hiddenProfileType == CLONE_PROFILE -> ExecutionContextKind.CLONE_PROFILE
            hiddenProfileType == SECONDARY_USER -> ExecutionContextKind.SECONDARY_USER
            publicIsProfile == true -> ExecutionContextKind.UNKNOWN_PROFILE
            userId != 0 && !headlessSystemUserMode -> {
                if (publicIsProfile == false && publicIsManagedProfile == false) {
                    ExecutionContextKind.SECONDARY_USER
                } else {
                    ExecutionContextKind.UNKNOWN
                }
            }
            else -> ExecutionContextKind.MAIN_USER
        }
    }

    /**
     * Patterns are tried in order, and the first one that yields a parsable number wins. For
     * example, /mnt/expand/x/user_de/11/pkg gives 11; a digit run too long for Int is skipped and
     * the next pattern is tried.
     */
    internal fun parseUserId(path: String?): Int? {
        if (path.isNullOrBlank()) return null
        val patterns = listOf(
            Regex("""/data/user(?:_de)?/(\d+)(?:/|$)"""),
            Regex("""/mnt/expand/[^/]+/user(?:_de)?/(\d+)(?:/|$)"""),
            Regex("""/storage/emulated/(\d+)(?:/|$)""")
        )
        patterns.firstNotNullOfOrNull { pattern ->
            pattern.find(path)?.groupValues?.getOrNull(1)?.toIntOrNull()
        }?.let { return it }
        return null
    }

    /**
     * Examples with uid user 10: [10] gives false because there are too few ids, [0, 10] gives
     * true because they disagree, and [0, 0] gives true because they agree with each other but not
     * with the uid.
     */
    private fun storageUserMismatch(userId: Int, userIds: List<Int>): Boolean {
        if (userIds.size < 2) return false
        if (userIds.distinct().size > 1) return true
        return userIds.any { it != userId }
    }

    /**
     * Null means the comparison could not be made; the caller treats null as neither a match nor a
     * mismatch.
     */
    private fun comparePaths(first: String?, second: String?): Boolean? {
        if (first.isNullOrBlank() || second.isNullOrBlank()) return null
        return normalizePath(first) == normalizePath(second)
    }

    /**
     * Turns backslashes into slashes, collapses repeated slashes and drops one trailing slash, so
     * "//data\app//x/" becomes "/data/app/x".
     */
    private fun normalizePath(path: String): String {
        return path.replace('\\', '/').replace(Regex("/+"), "/").removeSuffix("/")
    }

    /**
     * Matches both adopted-storage volumes and emulated shared storage.
     */
    private fun isAdoptedOrEmulatedPath(path: String): Boolean {
        val normalized = normalizePath(path)
        return normalized.startsWith("/mnt/expand/") || normalized.startsWith("/storage/emulated/")
    }

    /**
     * Matches adopted volumes only; emulated storage never holds APKs or native libraries, so it
     * is left out.
     */
    private fun isAdoptedApplicationPath(path: String): Boolean {
        val normalized = normalizePath(path)
        return normalized.startsWith("/mnt/expand/")
    }

    /**
     * True only when the uids match, the base APK paths differ, both end in base.apk, and both sit
     * in an installed-app directory, which is what a replaced install looks like.
     */
    private fun looksLikePackageUpdateTransition(
        contextApplication: ApplicationPathIdentity,
        packageApplication: ApplicationPathIdentity?,
        packageUidMatches: Boolean?
    ): Boolean {
        // A uid mismatch or an unknown package uid rules out a benign update, so the mismatch
        // stays visible as evidence.
        if (packageUidMatches != true || packageApplication == null) return false

        // A missing sourceDir on either side returns false from the whole function through the
        // elvis return.
        val normalizedContextBaseApk = normalizePath(contextApplication.sourceDir ?: return false)
        val normalizedPackageBaseApk = normalizePath(packageApplication.sourceDir ?: return false)
        // Identical paths are no transition; only differing base APK locations qualify.
        if (normalizedContextBaseApk == normalizedPackageBaseApk) return false

        return normalizedContextBaseApk.endsWith("/base.apk") &&
            normalizedPackageBaseApk.endsWith("/base.apk") &&
            isTrustedInstalledAppPath(normalizedContextBaseApk) &&
            isTrustedInstalledAppPath(normalizedPackageBaseApk)
    }

    /**
     * Accepts /data/app/ paths, or adopted-volume paths that contain an /app/ segment.
     */
    private fun isTrustedInstalledAppPath(path: String): Boolean {
        return path.startsWith("/data/app/") ||
            (path.startsWith("/mnt/expand/") && path.contains("/app/"))
    }

    /**
     * Returns the first line cut to MAX_LINE_LENGTH and trimmed; a blank line, an empty file or
     * any read error gives null.
     */
    private fun readFirstLine(path: String): String? {
        return runCatching {
            File(path).useLines { lines ->
                lines.firstOrNull()?.take(MAX_LINE_LENGTH)?.trim()?.takeIf { it.isNotEmpty() }
            }
        }.getOrNull()
    }

    /**
     * A null splitSourceDirs array becomes an empty list, so callers can test isNotEmpty without
     * null checks.
     */
    private fun ApplicationInfo.toPathIdentity(): ApplicationPathIdentity {
        return ApplicationPathIdentity(
            sourceDir = sourceDir,
            publicSourceDir = publicSourceDir,
            nativeLibraryDir = nativeLibraryDir,
            splitSourceDirs = splitSourceDirs?.toList().orEmpty()
        )
    }

    /**
     * The when covers each HiddenCallResult variant, so every outcome maps to exactly one
     * availability value.
     */
    private fun <T> HiddenCallResult<T>.toAvailability(): ProbeAvailability {
        return when (this) {
            is HiddenCallResult.Success -> ProbeAvailability.AVAILABLE
            is HiddenCallResult.Unsupported -> ProbeAvailability.UNSUPPORTED
            is HiddenCallResult.PermissionDenied -> ProbeAvailability.PERMISSION_DENIED
            is HiddenCallResult.Skipped -> ProbeAvailability.SKIPPED
            is HiddenCallResult.Unavailable -> ProbeAvailability.UNAVAILABLE
            is HiddenCallResult.Failure -> ProbeAvailability.ERROR
        }
    }

    /**
     * These names appear sorted and comma-joined in the observation facts, for example
     * "package_uid,storage_user".
     */
    private const val MISMATCH_PACKAGE_UID = "package_uid"
    private const val MISMATCH_STORAGE_USER = "storage_user"
    private const val MISMATCH_APPLICATION_PATHS = "application_paths"
    private const val MAX_LINE_LENGTH = 4096
}
