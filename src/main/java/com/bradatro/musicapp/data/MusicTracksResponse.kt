/*
 * Carries a track list plus the contributor, node, filter, revision and permission values sent
 * with it.
 */
package com.bradatro.musicapp.data

/**
 * Only tracks and maxReached are required; contributorFilter defaults to "all" and catalogRevision
 * to -1.
 */
data class MusicTracksResponse(
    val tracks: List<MusicTrack>,
    val maxReached: Boolean,
    val contributors: List<MusicContributor> = emptyList(),
    val nodes: List<MusicNodeStatus> = emptyList(),
    val contributorFilter: String = "all",
    val catalogRevision: Long = -1L,
    val canEditMetadata: Boolean = false,
    val isAdmin: Boolean = false,
    val canManageMusicServer: Boolean = false,
    val networkRemoteEnabled: Boolean = false,
)
