/*
 * Holds one track's file, tag, contributor and AI-tag data, and derives an identity key, display
 * strings and a duration label from it. The default for isPersonal is computed from scope,
 * contributorKind and contributorServerId when no value is passed.
 */
package com.bradatro.musicapp.data

data class MusicTrack(
    val scope: String,
    val path: String,
    val name: String,
    val title: String,
    val artist: String,
    val album: String,
    val favorite: Boolean,
    val folder: String,
    val size: Long,
    val mtime: Long,
    val durationMs: Long = 0L,
    val url: String,
    val audioUrl: String,
    val thumbnailUrl: String = "",
    val contributorKey: String = "",
    val contributorLabel: String = "",
    val contributorKind: String = "",
    val contributorServerId: Int = 0,
    val contributorOwnerUserId: Int = 0,
    val contributorOwnerUsername: String = "",
    val isPersonal: Boolean = inferLegacyPersonalTrack(scope, contributorKind, contributorServerId),
    val contributorOnline: Boolean = false,
    val contributorEmitting: Boolean = false,
    val aiReady: Boolean = false,
    val genres: List<String> = emptyList(),
    val aiTags: List<String> = emptyList(),
    val moods: List<String> = emptyList(),
    val contexts: List<String> = emptyList(),
    val energy: String = "",
    val sourceWebpageUrl: String = "",
    val sourceVideoId: String = "",
    val canEditMetadata: Boolean = false
) {
    /**
     * Scope is prefixed, so the same path under two scopes gives two different ids.
     */
    val id get() = "$scope:$path"

    val displayTitle: String
        get() = title.ifBlank { name }

    /**
     * Blank artist or album parts are dropped, so there is no stray separator; if both are blank,
     * a fixed label is used.
     */
    val displaySubtitle: String
        get() = listOf(artist, album)
            .filter { it.isNotBlank() }
            .joinToString(" - ")
            .ifBlank { "MSO Music" }

    val durationLabel: String
        get() {
            // Integer division drops leftover milliseconds, e.g. 3725400 ms becomes 3725 s, which
            // formats as "1:02:05".
            val totalSeconds = (durationMs / 1000L).toInt()
            // An unknown duration (default 0) or anything under one second gives an empty label.
            if (totalSeconds <= 0) return ""
            val hours = totalSeconds / 3600
            val minutes = (totalSeconds % 3600) / 60
            val seconds = totalSeconds % 60
            return if (hours > 0) "%d:%02d:%02d".format(hours, minutes, seconds) else "%d:%02d".format(minutes, seconds)
        }
}
