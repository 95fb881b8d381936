/*
 * Collectors that feed MainActivity from its view model: scan timelines are applied incrementally,
 * and the running flag drives the check controls. processedEventScanId and processedEventCount
 * record how much of the current scan has been applied.
 */
package com.wellelin.rknhardering

internal suspend fun MainActivity.collectScanEvents() {
    viewModel.scanEvents.collect { timeline ->
        val events = timeline.events
        if (events.isEmpty()) return@collect
        // A new scanId resets the cursor so the new timeline is applied from its start.
        if (timeline.scanId != processedEventScanId) {
            processedEventScanId = timeline.scanId
            processedEventCount = 0
        }
        // Re-emitted timelines with no new events change nothing.
        if (processedEventCount >= events.size) return@collect

        // A fresh scan replays its backlog without animation; later events animate.
        if (processedEventCount == 0) {
            // Without Started first, nothing is applied and the count stays 0, so the next
            // emission retries.
            val started = events.firstOrNull() as? ScanEvent.Started ?: return@collect
            prepareCheckSessionUi(
                settings = started.settings,
                privacyMode = started.privacyMode,
                resultDisplayMode = started.resultDisplayMode,
            )
            processedEventCount = 1
            while (processedEventCount < events.size) {
                applyScanEvent(events[processedEventCount], animate = false)
                processedEventCount += 1
            }
        } else {
            while (processedEventCount < events.size) {
                applyScanEvent(events[processedEventCount], animate = true)
                processedEventCount += 1
            }
        }
    }
}

internal suspend fun MainActivity.collectRunningState() {
    viewModel.isRunning.collect { running ->
        updateCheckControls(running)
    }
}
