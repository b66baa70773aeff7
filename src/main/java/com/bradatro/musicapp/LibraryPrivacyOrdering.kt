/*
 * Decides which tracks count as personal and orders recent library tracks so that personal ones
 * come first. Personal status comes only from each track's isPersonal flag. Personal tracks sort
 * newest first, while shared tracks follow a seed-driven order that stays the same for a given
 * seed.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack
import java.util.Locale

fun isPersonalMusicTrack(track: MusicTrack, @Suppress("UNUSED_PARAMETER") currentUsername: String): Boolean =
    track.isPersonal

fun personalHomeTracks(
    tracks: List<MusicTrack>,
    currentUsername: String
): List<MusicTrack> = tracks.filter { isPersonalMusicTrack(it, currentUsername) }

/**
 * Keeps the order of ids, skips ids missing from the map or not personal, and stops once limit
 * tracks are collected; repeated ids yield repeated tracks.
 */
fun resolvePersonalTrackIds(
    ids: List<String>,
    tracksById: Map<String, MusicTrack>,
    currentUsername: String,
    limit: Int = 8
): List<MusicTrack> {
    if (ids.isEmpty() || limit <= 0) return emptyList()
    return ArrayList<MusicTrack>(minOf(ids.size, limit)).apply {
        for (trackId in ids) {
            val track = tracksById[trackId] ?: continue
            if (!isPersonalMusicTrack(track, currentUsername)) continue
            add(track)
            if (size >= limit) break
        }
    }
}

/**
 * True only for an unfiltered view: no query, folder or playlist, with recent sorting.
 */
fun shouldPrioritizePersonalRecentTracks(
    query: String,
    selectedFolder: String,
    selectedPlaylistId: Int?,
    isRecentSort: Boolean
): Boolean = query.isBlank() &&
    selectedFolder.isBlank() &&
    selectedPlaylistId == null &&
    isRecentSort

fun orderRecentLibraryTracks(
    tracks: List<MusicTrack>,
    currentUsername: String,
    sharedOrderSeed: Long,
    prioritizePersonal: Boolean
): List<MusicTrack> {
    val byRecent = compareByDescending<MusicTrack> { it.mtime }
        .thenBy { it.displayTitle.lowercase(Locale.ROOT) }
        .thenBy { it.id }
    if (!prioritizePersonal) return tracks.sortedWith(byRecent)

    val (personalTracks, sharedTracks) = tracks.partition { isPersonalMusicTrack(it, currentUsername) }
    val sortedPersonal = personalTracks.sortedWith(byRecent)
    // Keys are computed once per track so the comparator does not rehash on each comparison; equal
    // keys fall back to id order.
    val stableSharedOrder = sharedTracks.associate { track ->
        track.id to stableSharedTrackOrderKey(track.id, sharedOrderSeed)
    }
    val sortedShared = sharedTracks.sortedWith(
        compareBy<MusicTrack> { stableSharedOrder.getValue(it.id) }
            .thenBy { it.id }
    )
    return sortedPersonal + sortedShared
}

// Polynomial string hash of the id, mixed with the seed through a 64-bit avalanche finalizer.
fun stableSharedTrackOrderKey(trackId: String, seed: Long): Long {
    var hash = 1125899906842597L
    trackId.forEach { char ->
        hash = hash * 31L + char.code
    }
    // Mixing the seed in before the finalizer lets a new seed reshuffle shared tracks, while the
    // same id and seed always give the same key.
    hash = hash xor seed
    hash = hash xor (hash ushr 33)
    hash *= -49064778989728563L
    hash = hash xor (hash ushr 33)
    hash *= -0x3b314601e57a13adL
    hash = hash xor (hash ushr 33)
    return hash
}
