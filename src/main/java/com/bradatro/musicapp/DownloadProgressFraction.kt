/*
 * Converts an optional download percent into a progress fraction between 0 and 1.
 */
package com.bradatro.musicapp

internal class DownloadProgressFraction(
    private val progress: OnlineDownloadProgress?,
) : () -> Float {
    /**
     * A null progress counts as 0; for example, 150 becomes 1.5 and is clamped to 1.
     */
    override fun invoke(
    ): Float =
        (progress?.percent ?: 0).toFloat().div(100f).coerceIn(0f, 1f)
    }
