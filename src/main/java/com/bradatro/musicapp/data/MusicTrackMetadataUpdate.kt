/*
 * Holds a track, catalog revision, prior id and rename flag.
 */
package com.bradatro.musicapp.data

data class MusicTrackMetadataUpdate(
    val track: MusicTrack,
    val catalogRevision: Long,
    val previousId: String,
    val renamed: Boolean
)
