package com.wellelin.rknhardering.model

/**
 * Lay-language explanation of why the global verdict has the score it has.
 */
data class VerdictNarrative(
    /** Один абзац пользователю — что мы нашли и какой итоговый статус. */
    val explanation: String,
    /** Итоговый статус. */
    val exposureStatus: ExposureStatus,
    /** «Что это значит для РФ». */
    val meaningRows: List<String>,
    /** «Что мы обнаружили». */
    val discoveredRows: List<NarrativeRow>,
    /** «Почему такая оценка». */
    val reasonRows: List<String>,
    /** Заметка про home-routed roaming. */
    val homeRoutedRoamingNote: String? = null,
    /** Заметка про whitelist bypass. */
    val whitelistNote: String? = null,
)
