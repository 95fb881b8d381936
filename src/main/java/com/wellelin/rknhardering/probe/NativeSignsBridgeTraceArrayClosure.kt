/*
 * Joins trace lines with newlines, so an empty array gives an empty string.
 */
package com.wellelin.rknhardering.probe

internal object NativeSignsBridgeTraceArrayClosure : (Array<String>) -> String {
    override fun invoke(value: Array<String>): String = value.joinToString(separator = "\n")
}
