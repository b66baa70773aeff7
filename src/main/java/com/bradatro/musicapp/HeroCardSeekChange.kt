/*
 * Slider drag handler that marks a seek as in progress and stores the dragged fraction, without
 * seeking the player yet.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class HeroCardSeekChange(
    private val seeking: MutableState<Boolean>,
    private val seekValue: MutableState<Float>,
) : (Float) -> Unit {
    override fun invoke(value: Float) {
        seeking.value = true
        seekValue.value = value
    }
}
