/*
 * Holds one download job's status, progress, byte counts, speed, ETA, error and skip counts, and
 * the target file, scope and path.
 */
package com.bradatro.musicapp.data

data class MusicDownloadJobStatus(
    val id: String,
    val status: String,
    val progress: Double,
    val message: String,
    val result: String,
    val errorCount: Int = 0,
    val skippedCount: Int = 0,
    val downloadedBytes: Long = 0L,
    val totalBytes: Long = 0L,
    val speedBps: Double = 0.0,
    val etaSeconds: Int = 0,
    val filename: String,
    val scope: String,
    val path: String,
    val track: MusicTrack? = null,
    val catalogRevision: Long = -1L,
)
