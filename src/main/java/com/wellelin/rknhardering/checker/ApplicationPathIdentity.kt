/*
 * Bundles three nullable directory paths and a list of split source paths into one record that
 * compares by value.
 */
package com.wellelin.rknhardering.checker

data class ApplicationPathIdentity(
    val sourceDir: String?,
    val publicSourceDir: String?,
    val nativeLibraryDir: String?,
    val splitSourceDirs: List<String>,
)
