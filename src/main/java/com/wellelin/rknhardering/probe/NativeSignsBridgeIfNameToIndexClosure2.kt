/*
 * Turns an index into its decimal text, so 7 becomes "7".
 */
package com.wellelin.rknhardering.probe

internal object NativeSignsBridgeIfNameToIndexClosure2 : (Int) -> String {
    override fun invoke(index: Int): String = index.toString()
}
