package com.wellelin.rknhardering.probe

/**
 * Результат резолюции одного нативного символа.
 *
 * @param symbol имя символа
 * @param address адрес символа
 * @param library путь к библиотеке
 * @param missing true, если символ не найден
 */
data class NativeSymbolInfo(
    val symbol: String,
    val address: String?,
    val library: String?,
    val missing: Boolean,
)
