/*
 * Shows a scan's progress and outcome on the main screen by applying the view model's ScanEvents:
 * updates become result cards, completion becomes the verdict and its narrative, and cancellation
 * becomes a stopped message. The run button starts or stops the view model's scan, and the
 * toolbar's settings item opens SettingsActivity. prepareCheckSessionUi clears the earlier scan's
 * views and records the privacy and display modes that later cards and the verdict read, so it has
 * to run before that scan's updates are applied. processedEventScanId and processedEventCount
 * record how much of the timeline is already on screen. Status colours come from statusVisual,
 * using the palette that colorVisionMode reads from the app's settings.
 */
package com.wellelin.rknhardering

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.appbar.MaterialToolbar
import com.wellelin.rknhardering.checker.CheckSettings
import com.wellelin.rknhardering.checker.BetaChecksGrouping
import com.wellelin.rknhardering.checker.BetaGroupStatus
import com.wellelin.rknhardering.checker.CheckUpdate
import com.wellelin.rknhardering.checker.VpnCheckRunner
import com.wellelin.rknhardering.model.BetaCheckResult
import com.wellelin.rknhardering.model.CallTransportNetworkPath
import com.wellelin.rknhardering.model.CallTransportProbeKind
import com.wellelin.rknhardering.model.CallTransportStatus
import com.wellelin.rknhardering.model.CategoryResult
import com.wellelin.rknhardering.model.CdnPullingResult
import com.wellelin.rknhardering.model.Finding
import com.wellelin.rknhardering.model.StunScope
import com.wellelin.rknhardering.model.Verdict
import com.wellelin.rknhardering.model.VerdictNarrativeBuilder
import com.wellelin.rknhardering.model.displayDescription
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    /**
     * Scoped to the activity's ViewModelStore, so the timeline and running flag outlive a
     * recreated activity; the click handler and updateCheckControls read its current values
     * directly.
     */
    val viewModel: MainViewModel by viewModels()

    /** The timeline applied so far; a recreated activity starts from null and replays it all. */
    var processedEventScanId: Long? = null
    /**
     * How many events of the scan processedEventScanId are already shown; it starts at 0 along
     * with the null id.
     */
    var processedEventCount: Int = 0

    /**
     * Assigned in onCreate before the first showVerdict call, which renders through it; any use
     * before that throws.
     */
    private lateinit var statusRenderer: StatusRenderer
    /**
     * Off until prepareCheckSessionUi copies the scan's own value; addCard and showCompleted read
     * it for masking.
     */
    private var privacyMode = false
    /**
     * NORMAL until a scan's mode is set; findingLines and addCard read it to decide which lines to
     * show.
     */
    private var resultDisplayMode = ResultDisplayMode.NORMAL
    /**
     * Set only by showCompleted; it decides whether the copy button is visible and what
     * copyDiagnostics copies.
     */
    private var diagnostics: RetainedDiagnosticsSnapshot? = null

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity reaches STARTED.
     */
    internal val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { onInitialPermissionsResult(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.inflateMenu(R.menu.menu_main)
        // Returns true only for the settings item, marking it handled; other items are left to the
        // default handling.
        toolbar.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.action_settings) {
                startActivity(Intent(this, SettingsActivity::class.java))
                true
            } else {
                false
            }
        }
        statusRenderer = StatusRenderer(StatusVisualReference(this), ColorVisionModeReference(this))
        // The idle verdict is on screen until events arrive; replayed events overwrite it straight
        // away.
        showVerdict(StatusSemantic.NEUTRAL, R.string.verdict_title_idle, getString(R.string.verdict_subtitle_idle))
        findViewById<TextView>(R.id.btnRunCheck).setOnClickListener {
            // The running value is read at tap time. A tap during a scan stops it; otherwise it
            // starts one, and start ignores a call made while a scan is already running.
            if (viewModel.isRunning.value) viewModel.stop() else viewModel.start(this)
        }
        findViewById<TextView>(R.id.btnCopyDiagnostics).setOnClickListener { copyDiagnostics() }
        lifecycleScope.launch {
            // Both collectors are cancelled when the activity stops and relaunched when it starts
            // again, so no view is touched while the activity is in the background; they run side
            // by side as children of this block.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { collectScanEvents() }
                launch { collectRunningState() }
            }
        }
        // Only on first creation; a recreated activity, such as after rotation, does not repeat
        // the startup flow.
        if (savedInstanceState == null) runStartupFlow()
    }

    /** Clears the previous scan's cards, verdict and diagnostics; the settings are the scan's own. */
    fun prepareCheckSessionUi(settings: CheckSettings, privacyMode: Boolean, resultDisplayMode: ResultDisplayMode) {
        // The modes are stored before any card is built because addCard, findingLines and
        // showCompleted read these fields and not the settings.
        this.privacyMode = privacyMode
        this.resultDisplayMode = resultDisplayMode
        // Dropping the old snapshot keeps copyDiagnostics from copying the previous scan's data.
        diagnostics = null
        // Without clearing, a new scan's cards would be appended below the earlier scan's cards.
        findViewById<ViewGroup>(R.id.categoryContainer).removeAllViews()
        findViewById<ViewGroup>(R.id.verdictDetailsContent).removeAllViews()
        findViewById<TextView>(R.id.btnCopyDiagnostics).isVisible = false
        findViewById<TextView>(R.id.whitelistWarningBanner).isVisible = false
        // The title stays on idle while the subtitle says the scan is running; showCompleted or
        // Cancelled replaces both.
        showVerdict(StatusSemantic.NEUTRAL, R.string.verdict_title_idle, getString(R.string.verdict_subtitle_running))
    }

    /** Shows one event; on replay (animate false) the cards appear without fading in. */
    fun applyScanEvent(event: ScanEvent, animate: Boolean) {
        // Started adds nothing to the screen here. The when covers every ScanEvent, so a new event
        // type fails to compile until it is handled.
        when (event) {
            is ScanEvent.Started -> Unit
            is ScanEvent.Update -> showUpdate(event.update, animate)
            is ScanEvent.Completed -> showCompleted(event)
            ScanEvent.Cancelled ->
                showVerdict(StatusSemantic.NEUTRAL, R.string.main_check_stopped, getString(R.string.main_stopped_scan))
        }
    }

    /**
     * Chooses the button label: stop while running; run when the timeline has no events, which
     * means no scan was started; run-again otherwise, even after a cancelled scan.
     */
    fun updateCheckControls(running: Boolean) {
        findViewById<TextView>(R.id.btnRunCheck).setText(
            when {
                running -> R.string.main_stop_check
                viewModel.scanEvents.value.events.isEmpty() -> R.string.main_run_check
                else -> R.string.main_run_check_again
            },
        )
        // Clearing to null when idle removes the running text instead of leaving stale status
        // behind.
        findViewById<TextView>(R.id.textCheckStatus).text = if (running) getString(R.string.main_check_running) else null
    }

    /**
     * One card per check that ran. A check that did not run (its checker not in the app, or
     * switched off) has the not-run result and gets no card.
     */
    private fun showUpdate(update: CheckUpdate, animate: Boolean) {
        // Each branch compares the result with its check's not-run value (disabled,
        // NOT_RUN_IP_COMPARISON, empty, or isEmpty) and builds a card only when they differ.
        when (update) {
            is CheckUpdate.CategoryReady -> showCategory(update.titleRes, update.result, animate)
            is CheckUpdate.BetaChecksReady -> update.result.takeIf { it != BetaCheckResult.disabled() }?.let {
                val category = it.category
                // One line per display section: its title, and its status where the section reached one.
                val lines = BetaChecksGrouping.sections(category.findings).map { section ->
                    val status = when (section.status) {
                        BetaGroupStatus.CLEAN -> R.string.main_card_status_clean
                        BetaGroupStatus.NEEDS_REVIEW -> R.string.main_card_status_needs_review
                        BetaGroupStatus.DETECTED -> R.string.main_card_status_detected
                        BetaGroupStatus.ERROR -> R.string.main_card_status_error
                        // These two statuses get no suffix, so the line is only the section title.
                        BetaGroupStatus.INCONCLUSIVE, BetaGroupStatus.SKIPPED -> null
                    }
                    // For example, a DETECTED section gives "Title: Detected" with the localized
                    // strings, and a SKIPPED section gives just "Title".
                    getString(section.group.titleRes) + status?.let { ": " + getString(it) }.orEmpty()
                }
                // Counts as an error only when there is at least one finding and all of them are
                // errors; an empty findings list is not an error and shows as clean.
                val error = category.findings.isNotEmpty() && category.findings.all { finding -> finding.isError }
                // The flags pass through semantic, so detection outranks review and review
                // outranks error on the card.
                addCard(R.string.main_card_beta_checks, semantic(category.detected, category.needsReview, error), lines, animate)
            }
            is CheckUpdate.IpComparisonReady -> update.result.takeIf { it != VpnCheckRunner.NOT_RUN_IP_COMPARISON }?.let {
                // Empty summaries are dropped, so a group with nothing to say leaves no blank
                // line.
                val lines = listOf(it.summary, it.ruGroup.summary, it.nonRuGroup.summary).filter(String::isNotEmpty)
                addCard(R.string.main_card_ip_comparison, semantic(it.detected, it.needsReview, it.hasError), lines, animate)
            }
            is CheckUpdate.CdnPullingReady -> update.result.takeIf { it != CdnPullingResult.empty() }?.let {
                // The summary comes first, then the findings that the display mode allows.
                val lines = listOf(it.summary).filter(String::isNotEmpty) + findingLines(it.findings)
                addCard(R.string.main_card_cdn_pulling, semantic(it.detected, it.needsReview, it.hasError), lines, animate)
            }
            is CheckUpdate.DomainReachabilityReady -> update.result.takeIf { !it.isEmpty }?.let { result ->
                val lines = result.responses.map { "${it.label.ifEmpty { it.domain }}: ${it.blockStage ?: "OK"}" }
                // This check never reports detection; any blocked domain marks the card for
                // review. Each line uses the label, or the domain when the label is empty, and the
                // block stage, or OK when there is none.
                addCard(R.string.main_card_domain_reachability, semantic(false, result.hasBlocked, false), lines, animate)
            }
        }
    }

    private fun showCategory(@StringRes titleRes: Int, result: CategoryResult, animate: Boolean) {
        // An empty name marks a category that did not run, so it gets no card.
        if (result.name.isEmpty()) return
        val error = result.findings.isNotEmpty() && result.findings.all { it.isError }
        // Call-transport lines follow the findings on the same card, under their own header line.
        addCard(titleRes, semantic(result.detected, result.needsReview, error), findingLines(result.findings) + callTransportLines(result), animate)
    }

    /** The call-transport results and STUN groups that the indirect signs carry: one line a probe, one a group. */
    private fun callTransportLines(result: CategoryResult): List<String> {
        // When there are neither leaks nor STUN groups the card gets no call-transport header.
        if (result.callTransportLeaks.isEmpty() && result.stunGroups.isEmpty()) return emptyList()
        val leaks = result.callTransportLeaks.map { leak ->
            val path = when (leak.networkPath) {
                CallTransportNetworkPath.ACTIVE -> R.string.main_card_call_transport_path_active
                CallTransportNetworkPath.UNDERLYING -> R.string.main_card_call_transport_path_underlying
                CallTransportNetworkPath.LOCAL_PROXY -> R.string.main_card_call_transport_path_proxy
            }
            val kind = when (leak.probeKind) {
                CallTransportProbeKind.DIRECT_UDP_STUN -> R.string.narrative_value_call_transport_direct_udp_stun
                CallTransportProbeKind.PROXY_ASSISTED_UDP_STUN -> R.string.narrative_value_call_transport_proxy_assisted_udp_stun
                CallTransportProbeKind.PROXY_ASSISTED_TELEGRAM -> R.string.narrative_value_call_transport_proxy_assisted_telegram
            }
            val status = when (leak.status) {
                CallTransportStatus.BASELINE -> R.string.main_card_call_transport_status_baseline
                CallTransportStatus.NO_SIGNAL -> R.string.main_card_call_transport_status_no_signal
                CallTransportStatus.NEEDS_REVIEW -> R.string.main_card_call_transport_status_needs_review
                CallTransportStatus.UNSUPPORTED -> R.string.main_card_call_transport_status_unsupported
                CallTransportStatus.ERROR -> R.string.main_card_call_transport_status_error
            }
            val detail = when {
                leak.status == CallTransportStatus.UNSUPPORTED -> getString(R.string.main_card_call_transport_reason_targets_unavailable)
                leak.status == CallTransportStatus.NO_SIGNAL && leak.probeKind == CallTransportProbeKind.PROXY_ASSISTED_TELEGRAM ->
                    getString(R.string.main_card_call_transport_reason_telegram_dc_unreachable)
                leak.status == CallTransportStatus.NO_SIGNAL -> getString(R.string.main_card_call_transport_reason_no_response)
                // Without a mapped IP, only the parts that are present are joined. When all of
                // them are null the detail is empty and the line gets no parentheses.
                leak.mappedIp != null -> "${leak.targetHost}:${leak.targetPort} ${leak.mappedIp}, ${leak.observedPublicIp ?: leak.error}"
                else -> listOfNotNull(leak.targetHost?.let { "$it:${leak.targetPort}" }, leak.observedPublicIp, leak.error).joinToString(", ")
            }
            "${getString(path)}, ${getString(kind)}: ${getString(status)}" + detail.takeIf { it.isNotEmpty() }?.let { " ($it)" }.orEmpty()
        }
        // One line per STUN group, titled RU or global by its scope.
        val groups = result.stunGroups.map { group ->
            val title = getString(
                if (group.scope == StunScope.RU) R.string.main_card_call_transport_stun_group_ru else R.string.main_card_call_transport_stun_group_global,
            )
            // Takes the IPv4 and IPv6 mapped addresses of every probe and lists each distinct
            // address once.
            val ips = group.probes.flatMap { listOfNotNull(it.mappedIpv4, it.mappedIpv6) }.distinct().joinToString(", ")
            // With responses the line gives the counts and addresses, for example 2 of 3 and the
            // IPs; with none it gives only the total probed.
            title + ": " + if (group.respondedCount > 0) {
                getString(R.string.main_card_call_transport_stun_responded, group.respondedCount, group.totalCount, ips)
            } else {
                getString(R.string.main_card_call_transport_stun_none_responded, group.totalCount)
            }
        }
        // Order on the card: the header, then one line per probe, then one line per group.
        return listOf(getString(R.string.main_card_call_transport_header)) + leaks + groups
    }

    /** NORMAL leaves out the informational findings, which ADVANCED shows too. */
    private fun findingLines(findings: List<Finding>): List<String> = findings
        .filter { resultDisplayMode == ResultDisplayMode.ADVANCED || !it.isInformational }
        .map { it.displayDescription() }

    /**
     * Detected wins over review, and review over error. For example, detected and error both true
     * gives DETECTED; all three false gives CLEAN.
     */
    private fun semantic(detected: Boolean, needsReview: Boolean, error: Boolean): StatusSemantic = when {
        detected -> StatusSemantic.DETECTED
        needsReview -> StatusSemantic.REVIEW
        error -> StatusSemantic.ERROR
        else -> StatusSemantic.CLEAN
    }

    /** SIMPLE shows the status alone; in privacy mode addresses in the lines are masked. */
    private fun addCard(@StringRes titleRes: Int, semantic: StatusSemantic, lines: List<String>, animate: Boolean) {
        val container = findViewById<ViewGroup>(R.id.categoryContainer)
        // Inflated with the container as parent for layout params but not attached; it is added
        // only after it is filled.
        val card = layoutInflater.inflate(R.layout.view_expanded_detail, container, false)
        card.findViewById<TextView>(R.id.detailTitle).setText(titleRes)
        val label = when (semantic) {
            StatusSemantic.DETECTED -> R.string.main_card_status_detected
            StatusSemantic.REVIEW -> R.string.main_card_status_needs_review
            StatusSemantic.ERROR -> R.string.main_card_status_error
            // semantic never returns NEUTRAL, so NEUTRAL only shares the clean label to keep the
            // when exhaustive.
            StatusSemantic.CLEAN, StatusSemantic.NEUTRAL -> R.string.main_card_status_clean
        }
        statusRenderer.render(card.findViewById(R.id.detailStatusChip), semantic, getString(label))
        // In SIMPLE mode the card keeps only its title and status chip.
        if (resultDisplayMode != ResultDisplayMode.SIMPLE) {
            val slot = card.findViewById<LinearLayout>(R.id.detailContentSlot)
            // Masking happens per line at display time, after the lines were built.
            lines.forEach { slot.addView(TextView(this).apply { text = VerdictNarrativeBuilder.maybeMask(it, privacyMode) }) }
        }
        container.addView(card)
        // Only live updates fade in from transparent; replayed cards appear at full opacity
        // straight away.
        if (animate) {
            card.alpha = 0f
            card.animate().alpha(1f)
        }
    }

    /**
     * The verdict in the hero, its narrative below it, the whitelist banner above it when the
     * operator lets only approved sites through, and the copy button when diagnostics were kept.
     */
    private fun showCompleted(event: ScanEvent.Completed) {
        // Built with the privacy mode recorded for this scan, so the narrative is masked the same
        // way as the cards.
        val narrative = VerdictNarrativeBuilder.build(this, event.result, privacyMode)
        // The when covers every Verdict; each maps to its own colour semantic and title, with the
        // narrative's explanation as the subtitle.
        when (event.result.verdict) {
            Verdict.NOT_DETECTED -> showVerdict(StatusSemantic.CLEAN, R.string.verdict_title_clean, narrative.explanation)
            Verdict.NEEDS_REVIEW -> showVerdict(StatusSemantic.REVIEW, R.string.verdict_title_review, narrative.explanation)
            Verdict.DETECTED -> showVerdict(StatusSemantic.DETECTED, R.string.verdict_title_detected, narrative.explanation)
        }
        val details = findViewById<LinearLayout>(R.id.verdictDetailsContent)
        // Pairs each section title with its rows; discovered rows are flattened to "label: value".
        val sections = listOf(
            R.string.main_verdict_section_meaning to narrative.meaningRows,
            R.string.main_verdict_section_discovered to narrative.discoveredRows.map { "${it.label}: ${it.value}" },
            R.string.main_verdict_section_reasons to narrative.reasonRows,
        )
        // A section without rows gets no heading either.
        sections.filter { it.second.isNotEmpty() }.forEach { (title, rows) ->
            details.addView(TextView(this).apply {
                setText(title)
                // Converts 12 dp to pixels for the top padding; at density 2.0 that is 24 px.
                setPadding(0, (12 * resources.displayMetrics.density).toInt(), 0, 0)
                // Material 3 TitleSmall sets the heading apart from the bullet rows below it.
                setTextAppearance(com.google.android.material.R.style.TextAppearance_Material3_TitleSmall)
            })
            // Each row is prefixed with a bullet.
            rows.forEach { row -> details.addView(TextView(this).apply { text = "• $row" }) }
        }
        // The notes that are present follow the sections without a heading.
        listOfNotNull(narrative.homeRoutedRoamingNote, narrative.whitelistNote).forEach { note ->
            details.addView(TextView(this).apply { text = note })
        }
        // Shown only when the probe exists and reports whitelistActive as true; a missing probe
        // hides the banner.
        findViewById<TextView>(R.id.whitelistWarningBanner).isVisible = event.result.operatorWhitelistProbe?.whitelistActive == true
        // Stored for copyDiagnostics; a null snapshot hides the button.
        diagnostics = event.diagnostics
        findViewById<TextView>(R.id.btnCopyDiagnostics).isVisible = diagnostics != null
    }

    private fun showVerdict(semantic: StatusSemantic, @StringRes title: Int, subtitle: String) {
        // The title goes through the renderer so that it takes the colours of the semantic.
        statusRenderer.render(findViewById(R.id.verdictTitle), semantic, getString(title))
        findViewById<TextView>(R.id.verdictSubtitle).text = subtitle
    }

    private fun copyDiagnostics() {
        // Returns without action when the last scan kept no diagnostics.
        val snapshot = diagnostics ?: return
        // The snapshot is formatted at copy time, not when the scan completes.
        val text = TunProbeDiagnosticsFormatter.format(snapshot)
        // The system ClipboardManager is looked up by class; the clip's label is the button's own
        // text.
        getSystemService(ClipboardManager::class.java)
            .setPrimaryClip(ClipData.newPlainText(getString(R.string.main_copy_diagnostics), text))
        // The short toast is the only confirmation of the copy.
        Toast.makeText(this, R.string.main_diagnostics_copied, Toast.LENGTH_SHORT).show()
    }

    /**
     * The colours of [semantic] in the chosen colour-vision palette. A palette without a colour for
     * the meaning (the default one has no error colour, none of the others a neutral one, blue-yellow
     * no error) draws it in the neutral grey.
     */
    fun statusVisual(semantic: StatusSemantic): StatusVisual {
        // The grey pair that every palette falls back to for meanings it has no colour for.
        val neutral = R.color.status_neutral to R.color.status_neutral_container
        // The palette is read on every call, so a change in settings applies to whatever is
        // rendered after it.
        val colors = when (colorVisionMode()) {
            ColorVisionMode.OFF -> when (semantic) {
                StatusSemantic.CLEAN -> R.color.status_green to R.color.status_green_container
                StatusSemantic.REVIEW -> R.color.status_amber to R.color.status_amber_container
                StatusSemantic.DETECTED -> R.color.status_red to R.color.status_red_container
                StatusSemantic.ERROR, StatusSemantic.NEUTRAL -> neutral
            }
            ColorVisionMode.RED_GREEN -> when (semantic) {
                StatusSemantic.CLEAN -> R.color.status_cvd_clean to R.color.status_cvd_clean_container
                StatusSemantic.REVIEW -> R.color.status_cvd_review to R.color.status_cvd_review_container
                StatusSemantic.DETECTED -> R.color.status_cvd_detected to R.color.status_cvd_detected_container
                StatusSemantic.ERROR -> R.color.status_cvd_error to R.color.status_cvd_error_container
                StatusSemantic.NEUTRAL -> neutral
            }
            ColorVisionMode.BLUE_YELLOW -> when (semantic) {
                StatusSemantic.CLEAN -> R.color.status_tritan_clean to R.color.status_tritan_clean_container
                StatusSemantic.REVIEW -> R.color.status_tritan_review to R.color.status_tritan_review_container
                StatusSemantic.DETECTED -> R.color.status_tritan_detected to R.color.status_tritan_detected_container
                StatusSemantic.ERROR, StatusSemantic.NEUTRAL -> neutral
            }
            ColorVisionMode.ACHROMATOPSIA -> when (semantic) {
                StatusSemantic.CLEAN -> R.color.status_achromatopsia_clean to R.color.status_achromatopsia_clean_container
                StatusSemantic.REVIEW -> R.color.status_achromatopsia_review to R.color.status_achromatopsia_review_container
                StatusSemantic.DETECTED ->
                    R.color.status_achromatopsia_detected to R.color.status_achromatopsia_detected_container
                StatusSemantic.ERROR -> R.color.status_achromatopsia_error to R.color.status_achromatopsia_error_container
                StatusSemantic.NEUTRAL -> neutral
            }
        }
        // The resource ids become colour ints through ContextCompat, so they resolve against the
        // current configuration.
        return StatusVisual(ContextCompat.getColor(this, colors.first), ContextCompat.getColor(this, colors.second))
    }

    /**
     * The palette stored by the accessibility settings under pref_color_vision_mode (the constant's
     * name); unset or unknown means OFF.
     */
    fun colorVisionMode(): ColorVisionMode {
        // Read from the app's UI preferences with a null default, so a missing value can fall
        // through to OFF.
        val stored = AppUiSettings.prefs(this).getString("pref_color_vision_mode", null)
        // Matches on the enum constant's name; a stored value with no matching constant also gives
        // OFF.
        return ColorVisionMode.entries.firstOrNull { it.name == stored } ?: ColorVisionMode.OFF
    }
}
