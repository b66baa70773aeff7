/*
 * Ranks library tracks to follow the current track in an automatic queue. buildAutoQueueTracks
 * drops the current, manual and excluded tracks and prefers ones not recently played. It then
 * scores each candidate by artist, album, folder, favorite and shared-word similarity, using the
 * private normalization helpers below. The result is sorted by score, with random tie-breaks.
 * shouldAutoFillQueue is true only when both shuffle and repeat are off.
 */
package com.bradatro.musicapp.data

import java.text.Normalizer
import java.util.Locale
import kotlin.random.Random

internal fun buildAutoQueueTracks(
    current: MusicTrack,
    allTracks: List<MusicTrack>,
    manualTrackIds: Set<String>,
    recentlyPlayedIds: Set<String> = emptySet(),
    excludedTrackIds: Set<String> = emptySet(),
    random: Random = Random.Default
): List<MusicTrack> {
    if (allTracks.isEmpty()) return emptyList()
    val blocked = buildSet {
        addAll(manualTrackIds)
        addAll(excludedTrackIds)
    }
    val basePool = allTracks.filter { it.id != current.id && it.id !in blocked }
    if (basePool.isEmpty()) return emptyList()

    val nonRecent = basePool.filterNot { it.id in recentlyPlayedIds }
    // If every remaining track was recently played, the whole pool is used instead, so the queue
    // is not emptied.
    val candidates = if (nonRecent.isNotEmpty()) nonRecent else basePool

    val currentArtist = canonicalName(current.artist)
    val currentAlbum = canonicalName(trackAlbumHint(current))
    val currentFolder = normalizeText(current.folder)
    val tokens = trackTokens(current).toSet()

    val scored = candidates.map { candidate ->
        val candidateArtist = canonicalName(candidate.artist)
        val candidateAlbum = canonicalName(trackAlbumHint(candidate))
        val candidateFolder = normalizeText(candidate.folder)
        val artistMatch = currentArtist.isNotBlank() && currentArtist == candidateArtist
        val albumMatch = currentAlbum.isNotBlank() && currentAlbum == candidateAlbum
        // The prefix comparison on the normalized strings lets a parent folder match its
        // subfolders.
        val folderMatch = currentFolder.isNotBlank() && candidateFolder.isNotBlank() &&
            (currentFolder == candidateFolder || currentFolder.startsWith(candidateFolder) || candidateFolder.startsWith(currentFolder))
        val favoriteMatch = current.favorite && candidate.favorite
        val tokenOverlap = if (tokens.isNotEmpty()) {
            val overlap = trackTokens(candidate).count { it in tokens }
            // Each shared token adds 6, capped at 36, so six or more shared tokens score alike.
            minOf(36, overlap * 6)
        } else 0

        // Example: same artist and album, both favorites, and two shared tokens gives 96+58+72+12
        // = 238.
        val score = (if (artistMatch) 96 else 0) +
            (if (albumMatch) 58 else 0) +
            (if (folderMatch) 34 else 0) +
            (if (favoriteMatch) 72 else if (candidate.favorite) 12 else 0) +
            tokenOverlap

        // Unrelated tracks all floor at 1 and are then ordered only by the random tie breaker.
        ScoredTrack(
            track = candidate,
            score = if (score > 0) score else 1,
            tieBreaker = random.nextFloat()
        )
    }.sortedWith(
        compareByDescending<ScoredTrack> { it.score }
            .thenByDescending { it.tieBreaker }
    )

    return scored.map { it.track }
}

private fun trackAlbumHint(track: MusicTrack): String {
    return when {
        track.album.isNotBlank() -> track.album
        // Without an album, this uses the last folder segment, e.g. "Music/Rock/Live" gives
        // "Live".
        track.folder.isNotBlank() -> track.folder.split("/", "\\").lastOrNull().orEmpty()
        else -> ""
    }
}

private fun trackTokens(track: MusicTrack): List<String> {
    val merged = buildString {
        append(track.title)
        append(' ')
        append(track.name)
        append(' ')
        append(track.artist)
        append(' ')
        append(track.album)
        append(' ')
        append(track.folder)
        append(' ')
        append(track.path)
    }
    val normalized = normalizeText(merged)
        .replace(Regex("[^a-z0-9]+"), " ")
        .trim()
    if (normalized.isBlank()) return emptyList()
    return normalized.split(Regex("\\s+"))
        .asSequence()
        .filter { it.length >= 3 }
        .distinct()
        .take(24)
        .toList()
}

private fun canonicalName(value: String): String = normalizeText(value)

private fun normalizeText(value: String): String {
    if (value.isBlank()) return ""
    val lower = value.lowercase(Locale.ROOT)
    // Decomposing and then dropping combining marks strips accents, so "Café" and "cafe" compare
    // equal.
    return Normalizer.normalize(lower, Normalizer.Form.NFD)
        .replace(Regex("\\p{Mn}+"), "")
        .trim()
}

fun shouldAutoFillQueue(shuffleEnabled: Boolean, repeatEnabled: Boolean): Boolean {
    return !shuffleEnabled && !repeatEnabled
}
