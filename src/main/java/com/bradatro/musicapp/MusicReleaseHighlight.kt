/*
 * Release highlight pairing a version code and name with its note lines.
 */
package com.bradatro.musicapp

internal data class MusicReleaseHighlight(
    val versionCode: Long,
    val versionName: String,
    val notes: List<String>,
)
