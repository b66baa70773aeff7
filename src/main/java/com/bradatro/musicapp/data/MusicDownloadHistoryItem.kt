/*
 * Immutable download history record in which every field except id has a default, so an item can
 * be built from partial data.
 */
package com.bradatro.musicapp.data

data class MusicDownloadHistoryItem(
    val id: Long,
    val jobId: String = "",
    val userId: Int = 0,
    val username: String = "",
    val title: String = "",
    val artist: String = "",
    val filename: String = "",
    val sourceUrl: String = "",
    val source: String = "",
    val scope: String = "",
    val path: String = "",
    val downloadMode: String = "video",
    val status: String = "",
    val progress: Double = 0.0,
    val message: String = "",
    val result: String = "",
    val error: String = "",
    val errorCount: Int = 0,
    val skippedCount: Int = 0,
    val createdAtMs: Long = 0L,
    val updatedAtMs: Long = 0L,
    val completedAtMs: Long = 0L,
) {
    /**
     * Uses the first non-blank value of title, filename and sourceUrl; for example, a blank title
     * with filename a.mp3 gives a.mp3.
     */
    val displayTitle: String
        get() = title.ifBlank { filename.ifBlank { sourceUrl } }

    /**
     * True only for status done, downloaded or success in any letter case; any other value, blank
     * included, counts as not succeeded.
     */
    val succeeded: Boolean
        get() = status.equals("done", ignoreCase = true) ||
            status.equals("downloaded", ignoreCase = true) ||
            status.equals("success", ignoreCase = true)
}
