package com.wellelin.rknhardering

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.wellelin.rknhardering.checker.CheckSettings
import com.wellelin.rknhardering.checker.VpnCheckRunner
import com.wellelin.rknhardering.customcheck.CustomCheckProfileStore
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Runs the scan behind MainActivity and keeps its timeline, so that a recreated activity replays
 * the scan instead of running it again.
 */
class MainViewModel : ViewModel() {
    private val timeline = MutableStateFlow(ScanTimeline(0L, emptyList()))
    val scanEvents: StateFlow<ScanTimeline> = timeline.asStateFlow()

    private val running = MutableStateFlow(false)
    val isRunning: StateFlow<Boolean> = running.asStateFlow()

    private var scanJob: Job? = null
    private var executionContext: ScanExecutionContext? = null

    /**
     * Starts a scan with the settings stored now, unless one is running. The privacy mode and
     * result display mode come from pref_privacy_mode and pref_result_display_mode (the constant's
     * name), unset meaning off and NORMAL.
     */
    fun start(context: Context) {
        if (running.value) return
        val app = context.applicationContext
        val prefs = AppUiSettings.prefs(app)
        val settings = CheckSettings.load(app, CustomCheckProfileStore.active(app))
        val displayMode = ResultDisplayMode.entries.firstOrNull { it.name == prefs.getString("pref_result_display_mode", null) }
        val started = ScanEvent.Started(
            settings = settings,
            privacyMode = prefs.getBoolean("pref_privacy_mode", false),
            resultDisplayMode = displayMode ?: ResultDisplayMode.NORMAL,
        )
        val execution = ScanExecutionContext().also { executionContext = it }
        timeline.value = ScanTimeline(timeline.value.scanId + 1, listOf(started))
        running.value = true
        scanJob = viewModelScope.launch {
            val end = try {
                val result = VpnCheckRunner.run(app, settings, execution) { append(ScanEvent.Update(it)) }
                ScanEvent.Completed(result, retainCompletedDiagnosticsSnapshot(result, settings))
            } catch (e: CancellationException) {
                ScanEvent.Cancelled
            }
            append(end)
            running.value = false
        }
    }

    /**
     * Stops the running scan: the signal closes the sockets the checks block on, and cancelling
     * the job ends the checks that wait in a coroutine.
     */
    fun stop() {
        executionContext?.cancellationSignal?.cancel()
        scanJob?.cancel()
    }

    private fun append(event: ScanEvent) {
        timeline.update { it.copy(events = it.events + event) }
    }
}
