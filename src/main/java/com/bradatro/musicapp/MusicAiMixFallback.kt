/*
 * Tops up an AI playlist from the local library when fewer than three of its tracks match library
 * ids. Unused library tracks are ranked by prompt words found in their metadata, then by
 * preferredTrackIds order, then by a hash shuffle that is stable per prompt. Tracks are appended
 * until the mix has at least three entries and reaches the target length, capped at 25. The
 * returned copy gets recomputed minutes and a fallback status.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicAiGeneratedPlaylist
import com.bradatro.musicapp.data.MusicAiTrackRef
import com.bradatro.musicapp.data.MusicTrack
import java.util.Locale

internal fun MusicAiGeneratedPlaylist.withLibraryFallback(
    library: List<MusicTrack>,
    preferredTrackIds: List<String>,
    prompt: String,
): MusicAiGeneratedPlaylist {
    if (library.isEmpty()) return this
    val byId = library.associateBy { it.id }
    val aiTracks = tracks.filter { byId.containsKey(it.trackId) }.distinctBy { it.trackId }
    // Three or more valid, distinct AI tracks keep the server result unchanged, including any
    // unknown ids or duplicates it holds.
    if (aiTracks.size >= 3) return this

    val used = aiTracks.mapTo(LinkedHashSet()) { it.trackId }
    val preferredRank = preferredTrackIds.distinct().withIndex().associate { it.value to it.index }
    // Words shorter than three characters are dropped, so "lo-fi chill mix" keeps only "chill" and
    // "mix".
    val promptTokens = prompt.lowercase(Locale.ROOT)
        .split(Regex("[^\\p{L}\\p{N}]+"))
        .filter { it.length >= 3 }
        .distinct()
    val promptSeed = prompt.lowercase(Locale.ROOT).hashCode()

    // Rank by prompt keyword hits, then preferred order, then a stable per-prompt shuffle.
    val fallbackPool = library
        .asSequence()
        .filterNot { it.id in used }
        .map { track ->
            val haystack = listOf(track.title, track.artist, track.album, track.folder, track.name)
                .joinToString(" ")
                .lowercase(Locale.ROOT)
            val keywordScore = promptTokens.count { token -> token in haystack }
            val deterministicScore = (track.id.hashCode() xor promptSeed).toLong() and 0xffffffffL
            Triple(track, keywordScore, deterministicScore)
        }
        .sortedWith(
            compareByDescending<Triple<MusicTrack, Int, Long>> { it.second }
                .thenBy { preferredRank[it.first.id] ?: Int.MAX_VALUE }
                .thenBy { it.third }
        )
        .map { it.first }
        .toList()

    val mergedTracks = aiTracks.toMutableList()
    val mergedIds = mergedTracks.mapTo(LinkedHashSet()) { it.trackId }
    // A non-positive target falls back to 30 minutes, which is 1800 seconds.
    val desiredMinutes = inferred.targetMinutes.takeIf { it > 0 } ?: 30
    val desiredSeconds = desiredMinutes * 60L
    // Tracks without a positive duration count as 210 seconds, here and in the loop below.
    var totalSeconds = mergedTracks.sumOf { ref ->
        byId[ref.trackId]?.durationMs?.takeIf { it > 0L }?.let { it / 1000L } ?: 210L
    }

    for (track in fallbackPool) {
        if (mergedTracks.size >= 25) break
        // Example: with a 30 minute target and no durations known, one AI track plus eight
        // fallbacks reach 1890 seconds, so filling stops at nine tracks.
        if (mergedTracks.size >= 3 && totalSeconds >= desiredSeconds) break
        if (!mergedIds.add(track.id)) continue
        mergedTracks.add(
            MusicAiTrackRef(
                scope = track.scope,
                path = track.path,
                artist = track.artist,
                title = track.displayTitle,
                score = 0.0,
            )
        )
        totalSeconds += track.durationMs.takeIf { it > 0L }?.let { it / 1000L } ?: 210L
    }

    if (mergedTracks.isEmpty()) return this
    val estimatedMinutes = totalSeconds / 60.0
    return copy(
        tracks = mergedTracks,
        estimatedMinutes = estimatedMinutes,
        totalCandidates = totalCandidates.coerceAtLeast(library.size),
        status = if (aiTracks.isEmpty()) "library_fallback" else "server_plus_library_fallback",
    )
}
