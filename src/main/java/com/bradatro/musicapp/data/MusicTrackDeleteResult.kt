/*
 * Pairs a deleted track id with a catalog revision number.
 */
package com.bradatro.musicapp.data

data class MusicTrackDeleteResult(
    val deletedId: String,
    val catalogRevision: Long
)
