/*
 * Ends a seek drag: it seeks the player first and then clears the seeking flag.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class HeroCardSeekEnd(
    private val duration: Long,
    private val onSeek: (Long) -> Unit,
    private val seekValue: MutableState<Float>,
    private val seeking: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // For example, a fraction of 0.25 with a duration of 200000 gives 50000, while a zero or
        // negative duration always seeks to 0.
        val target = if (duration > 0) (seekValue.value * duration).toLong() else 0L
        onSeek(target)
        seeking.value = false
    }
}
