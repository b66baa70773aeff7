package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicDownloadHistoryItem

internal class DownloadHistoryProgress(
    private val item: MusicDownloadHistoryItem
) : () -> Float {
    // Maps the percentage progress to a 0..1 fraction.
    override fun invoke(): Float {
        // Clamps out-of-range progress: 42 gives 0.42, 130 gives 1.0, -5 gives 0.
        return (item.progress.toDouble() / 100.0).toFloat().coerceIn(0f, 1f)
    }
}
