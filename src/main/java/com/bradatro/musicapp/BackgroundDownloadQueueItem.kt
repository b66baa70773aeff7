/*
 * Immutable record of one background download's key, text, percent and queued flag.
 */
package com.bradatro.musicapp

data class BackgroundDownloadQueueItem(
    val sourceKey: String,
    val title: String,
    val message: String,
    val percent: Int,
    val queued: Boolean,
)
