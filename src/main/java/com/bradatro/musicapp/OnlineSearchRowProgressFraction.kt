/*
 * Supplies download progress as a 0..1 fraction each time it is invoked.
 */
package com.bradatro.musicapp

internal class OnlineSearchRowProgressFraction(
    private val progress: OnlineDownloadProgress?,
) : Function0<Float> {
    override fun invoke(): Float {
        // Null progress reads as 0; percent 50 gives 0.5, and over 100 clamps to 1.
        return ((progress?.percent ?: 0) / 100f).coerceIn(0f, 1f)
    }
}
