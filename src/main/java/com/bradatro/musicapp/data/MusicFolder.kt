/*
 * Immutable value pairing a folder's numeric id with its scope and path.
 */
package com.bradatro.musicapp.data

data class MusicFolder(
    val id: Int,
    val scope: String,
    val path: String,
)
