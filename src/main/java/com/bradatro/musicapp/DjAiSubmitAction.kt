/*
 * Submits the trimmed prompt and clears the field before calling onGenerate.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class DjAiSubmitAction(
    private val onGenerate: Function1<String, Unit>,
    private val promptState: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        val trimmed = promptState.value.trim()
        // A blank or whitespace-only prompt does nothing and leaves the field text as it is.
        if (trimmed.isBlank()) {
            return
        }
        promptState.value = ""
        onGenerate(trimmed)
    }
}
