/*
 * Holds a catalog revision, changed tracks, deleted track ids, a reset flag, and permission flags
 * defaulting to false.
 */
package com.bradatro.musicapp.data

data class MusicTrackChanges(
    val catalogRevision: Long,
    val upserts: List<MusicTrack>,
    val deletedIds: Set<String>,
    val resetRequired: Boolean,
    val canEditMetadata: Boolean = false,
    val isAdmin: Boolean = false,
    val canManageMusicServer: Boolean = false,
    val networkRemoteEnabled: Boolean = false
)
