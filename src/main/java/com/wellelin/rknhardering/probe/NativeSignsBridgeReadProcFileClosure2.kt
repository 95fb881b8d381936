/*
 * Maps a missing proc-file read to an empty string and passes any other value through unchanged.
 */
package com.wellelin.rknhardering.probe

internal object NativeSignsBridgeReadProcFileClosure2 : (String?) -> String {
    override fun invoke(value: String?): String = value ?: ""
}
