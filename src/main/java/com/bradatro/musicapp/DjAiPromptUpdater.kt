/*
 * Writes each edit from the text field straight into the shared prompt state.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class DjAiPromptUpdater(
    private val promptState: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(updated: String) {
        promptState.value = updated
    }
}
