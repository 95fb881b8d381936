/*
 * Gathers self-scoped evidence about whether the app runs inside a virtualized or hooked
 * environment, and returns it as a list of BetaObservation records. check first reads the process
 * identity from Android APIs and builds a list of "type=path" strings. It hands those paths to the
 * native bridge for a snapshot and parses one row per check id out of it. The first observation
 * comes from the Java-side identity; one more follows for each entry in definitions, and three of
 * those entries run only when aggressive is true. Each observation's polarity works the same way:
 * a reported mismatch is positive, fully evidenced agreement is authoritative negative, and
 * anything else is inconclusive.
 */
package com.wellelin.rknhardering.checker

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import com.wellelin.rknhardering.R
import com.wellelin.rknhardering.model.BetaObservation
import com.wellelin.rknhardering.model.BetaSuppressionRuleId
import com.wellelin.rknhardering.model.DetectionDomain
import com.wellelin.rknhardering.model.EvidenceConfidence
import com.wellelin.rknhardering.model.EvidenceSource
import com.wellelin.rknhardering.model.ObservationAuthority
import com.wellelin.rknhardering.model.ObservationPolarity
import com.wellelin.rknhardering.model.ProbeAvailability
import com.wellelin.rknhardering.probe.NativeSignsBridge
import com.wellelin.rknhardering.probe.ParsedBetaProbeRow

internal object SandboxIntegrityChecker {
    /**
     * Returns the process observation first, then the native observations in the order of
     * definitions. Every summary fact is replaced by a localized string before it is returned.
     */
    fun check(
        context: Context,
        aggressive: Boolean,
        networkEpochId: String,
        observedAtElapsedMs: Long,
    ): List<BetaObservation> {
        val identity = collectProcessIdentity(context)
        val paths = collectPaths(context)
        // initIfNeeded runs before isLibraryLoaded so the load is attempted before it is tested.
        // If the library is still not loaded, the parser receives an empty array for every check.
        NativeSignsBridge.initIfNeeded()
        val native = if (NativeSignsBridge.isLibraryLoaded()) {
            NativeSignsBridge.betaSandboxSnapshot(paths, aggressive)
        } else {
            emptyArray<String>()
        }
        // Asks PackageManager for the installed ApplicationInfo again; any Throwable yields null,
        // and a null result leaves the source-dir comparison below false.
        val installedSourceDir = try {
            context.packageManager.getApplicationInfo(context.packageName, 0)?.sourceDir
        } catch (_: Throwable) {
            null
        }
        // True when split APK directories are listed, or when the installed sourceDir differs from
        // the one held by the context's ApplicationInfo.
        val splitApkPresent = context.applicationInfo.splitSourceDirs?.isNotEmpty() == true ||
            (installedSourceDir != null && installedSourceDir != context.applicationInfo.sourceDir)
        // Entries have the form "type=path"; substringAfter with a "" default gives an empty path
        // for an entry without '=', and an empty path matches neither prefix.
        val expandedStoragePresent = paths.any { raw ->
            val path = raw.substringAfter('=', "")
            path.startsWith("/mnt/expand/") || path.startsWith("/storage/emulated/")
        }
        // Adding a pair with the existing "summary" key to the facts map overwrites the English
        // summary set by processObservation.
        val observations = mutableListOf(
            processObservation(
                identity,
                SandboxProbeRowParser.parse(native, "sandbox_identity.process"),
                networkEpochId,
                observedAtElapsedMs,
            ).let { observation ->
                observation.copy(
                    facts = observation.facts + ("summary" to context.getString(R.string.beta_sandbox_process_checked)),
                )
            },
        )
        // When aggressive is false, only the filesystem, namespace and direct syscall definitions
        // remain.
        definitions
            .filter { aggressive || it.checkId !in setOf("fscrypt_identity", "fd_identity", "linker_integrity") }
            .forEach { definition ->
                val row = SandboxProbeRowParser.parse(native, definition.checkId)
                // The two storage-layout rules apply only to the filesystem_identity group, which
                // covers both the filesystem and fscrypt checks.
                val suppressions = buildList {
                    if (definition.group == "filesystem_identity" && splitApkPresent) {
                        add(BetaSuppressionRuleId.SPLIT_APK_OR_UPDATE_LAYOUT)
                    }
                    if (definition.group == "filesystem_identity" && expandedStoragePresent) {
                        add(BetaSuppressionRuleId.ADOPTED_OR_EMULATED_STORAGE)
                    }
                    // This rule is attached to every direct_syscall_consistency observation,
                    // whether or not it reports a mismatch.
                    if (definition.checkId == "direct_syscall_consistency") {
                        add(BetaSuppressionRuleId.INSUFFICIENT_REPETITIONS)
                    }
                }
                observations += nativeObservation(
                    definition,
                    row,
                    networkEpochId,
                    observedAtElapsedMs,
                    suppressions,
                ).let { observation ->
                    observation.copy(
                        facts = observation.facts + ("summary" to context.getString(summaryResource(definition.checkId))),
                    )
                }
            }
        return observations
    }

    internal fun processObservation(
        identity: ProcessIdentitySnapshot,
        nativeRow: ParsedBetaProbeRow,
        networkEpochId: String,
        observedAtElapsedMs: Long,
    ): BetaObservation {
        // Each entry names one identity axis whose values disagree; an axis with null data is
        // skipped rather than counted as a mismatch.
        val mismatchAxes = buildSet {
            if (identity.applicationUid != identity.uid) add("context_uid")
            if (identity.packageUid != null && identity.packageUid != identity.uid) add("package_uid")
            if (identity.packageVisibleForUid == false) add("package_identity")
            if (identity.processNameExpected == false) add("process_name")
            // The native uid is compared only when the row carries a "uid" field that parses as an
            // Int.
            nativeRow.fields["uid"]?.toIntOrNull()?.takeIf { it != identity.uid }?.let { add("native_uid") }
        }

        // Counts the axes that had data, and the first axis, context_uid, is always available.
        // Example: package uid known, visibility null, process name known and no native uid gives
        // 3.
        val checkedAxes = listOf(
            true,
            identity.packageUid != null,
            identity.packageVisibleForUid != null,
            identity.processNameExpected != null,
            nativeRow.fields["uid"]?.toIntOrNull() != null,
        ).count { it }

        return BetaObservation(
            checkId = "beta.sandbox_identity.process",
            source = EvidenceSource.BETA_SANDBOX_IDENTITY,
            availability = ProbeAvailability.AVAILABLE,
            polarity = when {
                // Two or more mismatches make the observation POSITIVE with HIGH confidence. A
                // single mismatch is INCONCLUSIVE with LOW confidence. Zero mismatches across at
                // least 3 checked axes is AUTHORITATIVE_NEGATIVE.
                mismatchAxes.size >= 2 -> ObservationPolarity.POSITIVE
                mismatchAxes.isEmpty() && checkedAxes >= 3 -> ObservationPolarity.AUTHORITATIVE_NEGATIVE
                else -> ObservationPolarity.INCONCLUSIVE
            },
            authority = ObservationAuthority.PUBLIC_ANDROID_API,
            confidence = if (mismatchAxes.size >= 2) EvidenceConfidence.HIGH else EvidenceConfidence.LOW,
            independenceGroup = "process_identity",
            detectionDomain = DetectionDomain.APP_VIRTUALIZATION,
            facts = mapOf(
                "summary" to "Self process and package identity compared",
                "checked_axes" to checkedAxes.toString(),
                "mismatch_axis_count" to mismatchAxes.size.toString(),
            ),
            suppressions = if (identity.packageVisibleForUid == null) {
                // packageVisibleForUid is null when getPackagesForUid returned null or threw, so
                // the package_identity axis could not be checked.
                listOf(BetaSuppressionRuleId.PACKAGE_VISIBILITY_REDACTED)
            } else {
                emptyList()
            },
            observedAtElapsedMs = observedAtElapsedMs,
            networkEpochId = networkEpochId,
        )
    }

    internal fun nativeObservation(
        definition: SandboxProbeDefinition,
        row: ParsedBetaProbeRow,
        networkEpochId: String,
        observedAtElapsedMs: Long,
        suppressions: List<BetaSuppressionRuleId> = emptyList(),
    ): BetaObservation {
        // Only the exact string "true" counts as a mismatch, and only for an AVAILABLE row.
        val hasMismatch = row.availability == ProbeAvailability.AVAILABLE && row.fields["critical_mismatch"] == "true"
        // Completeness needs an explicit "false", every key listed in completeFields, and the
        // check-specific counts tested in hasCompleteEvidence. A missing or unparsable value
        // leaves the observation INCONCLUSIVE.
        val complete = row.availability == ProbeAvailability.AVAILABLE &&
            row.fields["critical_mismatch"] == "false" &&
            definition.completeFields.all(row.fields::containsKey) &&
            hasCompleteEvidence(definition.checkId, row.fields)
        return BetaObservation(
            checkId = "beta.${definition.checkId}",
            source = definition.source,
            availability = row.availability,
            polarity = when {
                hasMismatch -> ObservationPolarity.POSITIVE
                complete -> ObservationPolarity.AUTHORITATIVE_NEGATIVE
                else -> ObservationPolarity.INCONCLUSIVE
            },
            authority = definition.authority,
            confidence = if (hasMismatch) EvidenceConfidence.HIGH else EvidenceConfidence.LOW,
            independenceGroup = definition.group,
            detectionDomain = definition.domain,
            facts = buildMap {
                // The caller replaces this English summary with a localized one. Only the four
                // count fields are copied, and only when the row has them.
                put("summary", "Self-scoped integrity probe completed")
                row.fields["compared_count"]?.let { put("compared_count", it) }
                row.fields["mismatch_count"]?.let { put("mismatch_count", it) }
                row.fields["existing_count"]?.let { put("existing_count", it) }
                row.fields["namespace_count"]?.let { put("namespace_count", it) }
            },
            suppressions = buildList {
                addAll(suppressions)
                // check already passes this rule for this id, so distinct() keeps a single copy.
                if (hasMismatch && definition.checkId == "direct_syscall_consistency") {
                    add(BetaSuppressionRuleId.INSUFFICIENT_REPETITIONS)
                }
            }.distinct(),
            observedAtElapsedMs = observedAtElapsedMs,
            networkEpochId = networkEpochId,
        )
    }

    /**
     * Adds value checks on top of the key-presence test in completeFields. For example,
     * existing_count "0" fails even though the key is present. Unknown ids return false.
     */
    private fun hasCompleteEvidence(checkId: String, fields: Map<String, String>): Boolean =
        when (checkId) {
            "sandbox_identity.filesystem" ->
                fields.positiveCount("existing_count") &&
                    fields.positiveCount("statx_count") &&
                    fields.positiveCount("statfs_count")
            "fscrypt_identity" ->
                fields.positiveCount("existing_count") &&
                    fields.positiveCount("statx_count") &&
                    fields.positiveCount("statfs_count") &&
                    fields.positiveCount("fscrypt_known_count")
            // The namespace probe never counts as complete evidence.
            "sandbox_identity.namespace" ->
                false
            "direct_syscall_consistency" ->
                fields.positiveCount("compared_count")
            "fd_identity" ->
                fields["fstat_match"] == "true" && (
                    fields["kcmp_result"] == "0" || fields["pidfd_compared"] == "true"
                )
            "linker_integrity" ->
                fields.positiveCount("loader_exec_segments") &&
                    fields["symbol_owner_known"] == "true" &&
                    fields["symbol_in_owner"] == "true"
            else -> false
        }

    /**
     * The order of this list sets the order of the observations that follow the process
     * observation.
     */
    private val definitions = listOf(
        SandboxProbeDefinition(
            checkId = "sandbox_identity.filesystem",
            source = EvidenceSource.BETA_SANDBOX_IDENTITY,
            authority = ObservationAuthority.KERNEL_QUERY,
            group = "filesystem_identity",
            domain = DetectionDomain.APP_VIRTUALIZATION,
            completeFields = setOf("existing_count", "statx_count", "statfs_count", "critical_mismatch"),
        ),
        SandboxProbeDefinition(
            checkId = "sandbox_identity.namespace",
            source = EvidenceSource.BETA_NAMESPACE,
            authority = ObservationAuthority.KERNEL_QUERY,
            group = "namespace_identity",
            domain = DetectionDomain.APP_VIRTUALIZATION,
            completeFields = setOf("namespace_count", "mountinfo_readable"),
        ),
        SandboxProbeDefinition(
            checkId = "fscrypt_identity",
            source = EvidenceSource.BETA_SANDBOX_IDENTITY,
            authority = ObservationAuthority.KERNEL_QUERY,
            group = "filesystem_identity",
            domain = DetectionDomain.APP_VIRTUALIZATION,
            completeFields = setOf(
                "existing_count",
                "statx_count",
                "statfs_count",
                "fscrypt_known_count",
                "critical_mismatch",
            ),
        ),
        SandboxProbeDefinition(
            checkId = "direct_syscall_consistency",
            source = EvidenceSource.BETA_HOOK_CONSISTENCY,
            authority = ObservationAuthority.KERNEL_QUERY,
            group = "hook_consistency",
            domain = DetectionDomain.HOOK_OR_TAMPERING,
            completeFields = setOf("compared_count", "mismatch_count", "critical_mismatch"),
        ),
        SandboxProbeDefinition(
            checkId = "fd_identity",
            source = EvidenceSource.BETA_HOOK_CONSISTENCY,
            authority = ObservationAuthority.KERNEL_QUERY,
            group = "process_fd",
            domain = DetectionDomain.HOOK_OR_TAMPERING,
            completeFields = setOf("fstat_match", "critical_mismatch"),
        ),
        SandboxProbeDefinition(
            checkId = "linker_integrity",
            source = EvidenceSource.BETA_HOOK_CONSISTENCY,
            authority = ObservationAuthority.LIBC_OR_PRIVATE_LIBRARY,
            group = "loader_integrity",
            domain = DetectionDomain.HOOK_OR_TAMPERING,
            completeFields = setOf(
                "loader_exec_segments",
                "symbol_owner_known",
                "symbol_in_owner",
                "critical_mismatch",
            ),
        ),
    )

    /**
     * Any id not listed, linker_integrity included, falls through to the linker string.
     */
    private fun summaryResource(checkId: String): Int = when (checkId) {
        "sandbox_identity.filesystem" -> R.string.beta_sandbox_filesystem_checked
        "sandbox_identity.namespace" -> R.string.beta_sandbox_namespace_checked
        "fscrypt_identity" -> R.string.beta_sandbox_fscrypt_checked
        "fd_identity" -> R.string.beta_sandbox_fd_checked
        "direct_syscall_consistency" -> R.string.beta_sandbox_syscall_checked
        else -> R.string.beta_sandbox_linker_checked
    }

    /**
     * True only when the value parses as a Long greater than zero. Examples: "3" gives true, while
     * "0", "-1", "n/a" and a missing key give false.
     */
    private fun Map<String, String>.positiveCount(key: String): Boolean =
        this[key]?.toLongOrNull()?.let { it > 0 } == true

    /**
     * Each lookup that may fail becomes null, and processObservation treats null as an unchecked
     * axis rather than a mismatch.
     */
    private fun collectProcessIdentity(context: Context): ProcessIdentitySnapshot {
        val uid = Process.myUid()
        // The package uid comes from PackageManager, independent of the ApplicationInfo the
        // context already holds.
        val contextUid = runCatching {
            context.packageManager.getApplicationInfo(context.packageName, 0).uid
        }.getOrNull()
        val packagesForUid = runCatching {
            context.packageManager.getPackagesForUid(uid)?.toSet()
        }.getOrNull()
        // Application.getProcessName exists from API 28; on older releases the process-name axis
        // is left unchecked. "com.example" and "com.example:remote" both match the package
        // "com.example".
        val processNameExpected = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = Application.getProcessName()
            processName == context.packageName || processName.startsWith(context.packageName + ":")
        } else {
            null
        }
        return ProcessIdentitySnapshot(
            uid = uid,
            applicationUid = context.applicationInfo.uid,
            packageUid = contextUid,
            packageVisibleForUid = packagesForUid?.contains(context.packageName),
            processNameExpected = processNameExpected,
        )
    }

    /**
     * Null or blank paths are dropped. distinct works on the whole "type=path" string, so two
     * types that share a path both stay. Seven candidates can never reach the cap of 12.
     * linkedMapOf keeps the insertion order.
     */
    private fun collectPaths(context: Context): Array<String> {
        // Takes the data directory of the device-protected storage context, which the list tags as
        // "de", next to the credential-protected "ce" directory.
        val deviceProtectedDataDir = context.createDeviceProtectedStorageContext().dataDir.absolutePath
        return linkedMapOf(
            "ce" to context.dataDir.absolutePath,
            "de" to deviceProtectedDataDir,
            "files" to context.filesDir.absolutePath,
            "cache" to context.cacheDir.absolutePath,
            "no_backup" to context.noBackupFilesDir.absolutePath,
            "source" to context.applicationInfo.sourceDir,
            "native_lib" to context.applicationInfo.nativeLibraryDir,
        ).mapNotNull { (type, path) ->
            path?.takeIf(String::isNotBlank)?.let { "$type=$it" }
        }.distinct().take(12).toTypedArray()
    }
}
