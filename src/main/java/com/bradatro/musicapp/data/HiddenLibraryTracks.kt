/*
 * Removes hidden tracks, but returns the list unchanged when nothing is hidden, showAll is set, or
 * the query is non-blank.
 */
package com.bradatro.musicapp.data

fun filterHiddenLibraryTracks(
    tracks: List<MusicTrack>,
    hiddenTrackIds: Set<String>,
    query: String,
    showAll: Boolean
): List<MusicTrack> {
    if (hiddenTrackIds.isEmpty() || showAll || query.isNotBlank()) return tracks
    return tracks.filterNot { it.id in hiddenTrackIds }
}
