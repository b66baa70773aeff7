/*
 * Carries one track sync's outcome, visible only within this file: the tracks with their catalog
 * revision, whether they changed or were fully synced, and permission flags that default to false.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

private data class TrackSyncResult(
    val tracks: List<MusicTrack>,
    val catalogRevision: Long,
    val changed: Boolean,
    val fullSync: Boolean,
    val warning: String? = null,
    val canEditMetadata: Boolean = false,
    val isAdmin: Boolean = false,
    val canManageMusicServer: Boolean = false,
    val permissionsHydrated: Boolean = false,
    val networkRemoteEnabled: Boolean = false,
    val maxReached: Boolean = false
)
