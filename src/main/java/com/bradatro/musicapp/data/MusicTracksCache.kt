/*
 * Stores tracks with a timestamp, catalog revision defaulting to -1, owner and permission flags.
 */
package com.bradatro.musicapp.data

data class MusicTracksCache(
    val timestamp: Long,
    val tracks: List<MusicTrack>,
    val catalogRevision: Long = -1L,
    val ownerUsername: String = "",
    val permissionsHydrated: Boolean = false,
    val isAdmin: Boolean = false,
    val canEditMetadata: Boolean = false
)
