/*
 * Records the stored audio and video paths and sizes for one id.
 */
package com.bradatro.musicapp.data

data class OfflineEntry(
    val id: String,
    val audioPath: String? = null,
    val videoPath: String? = null,
    val audioSize: Long = 0L,
    val videoSize: Long = 0L,
    val updatedAt: Long = 0L,
)
