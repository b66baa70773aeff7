package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

// Puts the chosen preset into the prompt field.
internal class DjAiScreenPresetClick(
    private val preset: String,
    private val promptState: MutableState<String>
) : () -> Unit {
    /**
     * Replaces any text already in the prompt rather than appending to it.
     */
    override fun invoke() {
		promptState.value = preset
    }
}
