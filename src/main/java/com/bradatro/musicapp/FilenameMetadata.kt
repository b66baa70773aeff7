/*
 * Holds a title and artist pair as an immutable value.
 */
package com.bradatro.musicapp

data class FilenameMetadata(
    val title: String,
    val artist: String
)
